package IxviNo;

import java.util.List;

/**
 * The base of the expressions that are computed on rows: a named node of the query's tree,
 * with its parent. A leaf unless it says otherwise.
 */
public abstract class BaseExpression implements Expression, Node {
    private final String name;
    private final Node parent;

    protected BaseExpression(String name, Node parent) {
        this.name = name;
        this.parent = parent;
    }

    public String getName() {
        return name;
    }

    @Override
    public Value evaluate(Tuple tuple) throws Exception {
        return evaluateValue(tuple);
    }

    protected abstract Value evaluateValue(Tuple tuple) throws Exception;

    @Override
    public ColumnInfo getColumnInfo(int expressionIndex, int depth) {
        return createColumnInfo(expressionIndex, depth);
    }

    protected abstract ColumnInfo createColumnInfo(int expressionIndex, int depth);

    /**
     * Replaces an argument by another (null adds newExpression, or removes oldExpression).
     */
    public void replaceChild(Expression oldExpression, Expression newExpression) {
        throw new IllegalStateException(name + " takes no arguments.");
    }

    public List<Expression> getChildren() {
        return null;
    }

    public boolean isLeaf() {
        return true;
    }

    public boolean isAggregate() {
        return false;
    }

    public boolean isSum() {
        return false;
    }

    public boolean isCount() {
        return false;
    }

    public String getAlias() {
        return null;
    }

    @Override
    public Node[] getNodes() {
        return new Node[] {this};
    }
}
