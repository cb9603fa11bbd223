package IxviNo;

/**
 * A column, or a constant, as the dialect writes it in a propagated constraint.
 */
public class ColumnSelect {
    protected final ColumnOperand operand;
    protected final BaseDialect dialect;
    private String text;

    public ColumnSelect(ColumnOperand operand, BaseDialect dialect) {
        this.operand = operand;
        this.dialect = dialect;
        this.text = format(operand.getColumn());
    }

    protected String format(Expression expr) {
        try {
            return dialect.formatExpression(expr);
        } catch (Exception e) {
            throw ErrorUtils.wrap(e);
        }
    }

    protected void setText(String text) {
        this.text = text;
    }

    public String getText() {
        return text;
    }
}
