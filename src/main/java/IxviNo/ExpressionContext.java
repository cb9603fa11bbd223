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

    // The statement's constant values, the procedure it calls, and the text it was read from.
    protected ColumnList<ColumnDefault> parameterValues = new ColumnList<ColumnDefault>();
    protected String procedureName;
    protected StoredProcedure procedure;
    protected String text;

    @Override
    public Object clone() {
        ExpressionContext context = new ExpressionContext(dialect);
        context.copyFrom(this);
        return context;
    }

    protected void copyFrom(ExpressionContext source) {
        dialect = source.dialect;
        arguments = new ColumnList<Expression>();
        arguments.addAll(source.arguments);
        parameterValues = new ColumnList<ColumnDefault>();
        parameterValues.addAll(source.parameterValues);
        procedureName = source.procedureName;
        procedure = source.procedure;
        text = source.text;
    }

    /**
     * Runs the statement; a context that has nothing to run says so.
     */
    public void execute(ExecutionContext transaction) throws Exception {
        throw new SqlException("ExpressionContext", "The statement " + getClass().getSimpleName() + " cannot be executed.");
    }

    /**
     * The statement's parameters: its constant values.
     */
    public ColumnList<Column> getParameters() {
        ColumnList<Column> parameters = new ColumnList<Column>();
        parameters.addAll(parameterValues);
        return parameters;
    }

    /**
     * The SQL text the statement was read from, or null.
     */
    public String getText() {
        return text;
    }
}
