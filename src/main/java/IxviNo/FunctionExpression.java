package IxviNo;

/**
 * A function written with a keyword between its operand and its arguments, such as
 * POSITION('x' IN s) or EXTRACT(YEAR FROM d); the alias is kept when it has one.
 */
public class FunctionExpression extends UnaryExpression {
    private final String operator;
    private final Expression operand;

    public FunctionExpression(String name, String alias, String operator, boolean hasAlias, Expression operand,
            ColumnList<Expression> arguments) {
        super(name, arguments);
        this.operator = operator;
        this.operand = operand;
        setAlias(hasAlias ? alias : null);
    }

    public String getOperator() {
        return operator;
    }

    public Expression getOperand() {
        return operand;
    }
}
