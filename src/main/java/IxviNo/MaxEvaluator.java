package IxviNo;

/**
 * MAX: the greatest value (numbers as numbers, text as text), NULL when there are none.
 */
public class MaxEvaluator extends MinEvaluator {
    public MaxEvaluator(AggregateExpression aggregate, ColumnInfo column, EvaluationContext context) {
        super(aggregate, column, context);
    }

    @Override
    protected boolean precedes(Value value, Value best) {
        return value.compareTo(best, context) > 0;
    }
}
