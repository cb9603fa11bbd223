package IxviNo;

/**
 * A select-list column that is an expression, such as a + b AS total.
 */
public class ExpressionColumn extends Column {
    private final Expression expression;

    public ExpressionColumn(Expression expression, String alias) {
        // It has no name of its own and is known by its alias, which may be null or empty.
        super(null);
        this.expression = expression;
        this.alias = alias;
    }

    public Expression getExpression() {
        return expression;
    }

    public boolean hasAlias() {
        return !StringUtils.isEmpty(alias);
    }
}
