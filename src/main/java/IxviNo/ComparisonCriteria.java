/*
 * Holds one comparison. Each constructor ends in the five-argument one, and the final fields are
 * only read back through getters.
 */
package IxviNo;

/**
 * left operator right, with the ESCAPE of LIKE and the text it was read from.
 */
public class ComparisonCriteria extends Criteria {
    private final Expression left;
    private final ComparisonOperator operator;
    private final Expression right;
    /**
     * Null unless the five-argument constructor was given an escape.
     */
    private final ColumnDefault likeEscape;
    private final String source;

    public ComparisonCriteria(Expression left, ComparisonOperator operator, Expression right) {
        this(left, operator, right, null, null);
    }

    /**
     * In this constructor source comes before right, unlike the five-argument form, and likeEscape
     * stays null.
     */
    public ComparisonCriteria(Expression left, ComparisonOperator operator, String source, Expression right) {
        this(left, operator, right, null, source);
    }

    public ComparisonCriteria(Expression left, ComparisonOperator operator, Expression right, ColumnDefault likeEscape,
            String source) {
        this.left = left;
        this.operator = operator;
        this.right = right;
        this.likeEscape = likeEscape;
        this.source = source;
    }

    public Expression getLeftExpression() {
        return left;
    }

    public ComparisonOperator getOperator() {
        return operator;
    }

    public Expression getRightExpression() {
        return right;
    }

    public ColumnDefault getLikeEscape() {
        return likeEscape;
    }

    public String getSource() {
        return source;
    }
}
