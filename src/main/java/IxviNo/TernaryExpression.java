package IxviNo;

/**
 * An operation on three operands by name, such as BETWEEN or SUBSTRING(s FROM a FOR b).
 */
public class TernaryExpression extends Column {
    private final Expression first;
    private final Expression second;
    private final Expression third;

    public TernaryExpression(String name, String alias, Expression first, Expression second, Expression third) {
        super(name);
        this.alias = alias;
        this.first = first;
        this.second = second;
        this.third = third;
    }

    public Expression getFirst() {
        return first;
    }

    public Expression getSecond() {
        return second;
    }

    public Expression getThird() {
        return third;
    }
}
