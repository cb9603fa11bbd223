package IxviNo;

/**
 * A parenthesised list of expressions: (a, b), or the values of IN.
 */
public class ExpressionList implements Expression {
    private final Expression[] items;

    public ExpressionList(Expression[] items) {
        this.items = items;
    }

    public Expression[] getItems() {
        return items;
    }
}
