/*
 * Holds two sides and the operator joining them, all set once in the constructor; a side may
 * itself be a CompoundCriteria, so nesting builds a tree.
 */
package IxviNo;

/**
 * Two criteria joined by AND or OR.
 */
public class CompoundCriteria extends Criteria {
    private final Criteria left;
    private final LogicalOperator operator;
    private final Criteria right;

    public CompoundCriteria(Criteria left, LogicalOperator operator, Criteria right) {
        this.left = left;
        this.operator = operator;
        this.right = right;
    }

    public Criteria getLeft() {
        return left;
    }

    public LogicalOperator getOperator() {
        return operator;
    }

    public Criteria getRight() {
        return right;
    }
}
