package IxviNo;

/**
 * A statement or function context read in a dialect, with its arguments.
 */
public class ExpressionContext implements SqlStatement {
    protected BaseDialect dialect;
    protected ColumnList<Expression> arguments = new ColumnList<Expression>();

    public ExpressionContext(BaseDialect dialect) {
        this.dialect = dialect;
    }

    public BaseDialect getDialect() {
        return dialect;
    }

    public ColumnList<Expression> getArguments() {
        return arguments;
    }
}
