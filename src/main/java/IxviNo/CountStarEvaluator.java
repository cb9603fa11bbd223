/*
 * Counts every row it is given, NULL included, as a running total of BIGINT type.
 */
package IxviNo;

import java.sql.Types;

/**
 * COUNT(*): the number of rows, NULL values included.
 */
public class CountStarEvaluator extends Evaluator {
    private long count;

    public CountStarEvaluator(AggregateExpression aggregate, EvaluationContext context) {
        super(aggregate, null, context);
    }

    /**
     * CountEvaluator returns false here to leave NULL values out of the count.
     */
    @Override
    protected boolean countsNull() {
        return true;
    }

    @Override
    protected void add(Value value) {
        count++;
    }

    @Override
    protected void remove(Value value) {
        // Undoes an earlier add, so an add followed by a remove leaves the count as it was.
        count--;
    }

    @Override
    protected Value result() {
        return valueOf(count);
    }

    @Override
    public int getType() {
        return Types.BIGINT;
    }
}
