package IxviNo;

/**
 * An SQL expression: a column, a constant, a function call, a condition.
 */
public interface Expression {

    /**
     * The expression's value on a row.
     */
    default Value evaluate(Tuple tuple) throws Exception {
        throw new SqlException("Expression", "Cannot evaluate " + getClass().getSimpleName() + " on a row.");
    }

    /**
     * The expression's value once all rows have been seen (an aggregate's result).
     */
    default Value evaluateFinal(Tuple tuple) throws Exception {
        return evaluate(tuple);
    }

    /**
     * Makes the expression ready to be evaluated in the context.
     */
    default void prepare(EvaluationContext context) throws Exception {
    }

    /**
     * The column the expression gives, as the expressionIndex-th of a select list nested depth deep.
     */
    default ColumnInfo getColumnInfo(int expressionIndex, int depth) {
        return new ColumnInfo();
    }

    default String getTypeName() {
        return getColumnInfo(-1, 0).dataType;
    }

    default boolean isColumn() {
        return false;
    }

    default boolean isConstant() {
        return false;
    }

    default boolean isParameter() {
        return false;
    }
}
