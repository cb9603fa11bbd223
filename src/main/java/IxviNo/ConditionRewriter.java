package IxviNo;

/**
 * Rewrites a condition tree; a rewriter overrides rewrite for the conditions it changes and
 * returns the others as they came.
 */
public class ConditionRewriter {
    protected Condition rewrite(Condition condition) throws Exception {
        return condition;
    }

    /**
     * An operand rewritten: a condition through rewrite, anything else as it is.
     */
    protected Expression rewriteExpression(Expression expression) throws Exception {
        return expression instanceof Condition ? rewrite((Condition) expression) : expression;
    }
}
