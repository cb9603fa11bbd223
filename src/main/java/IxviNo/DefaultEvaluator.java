package IxviNo;

/**
 * The evaluator of a function that is no known aggregate: its value on the last row taken,
 * NULL included.
 */
public class DefaultEvaluator extends LastEvaluator {
    public DefaultEvaluator(AggregateExpression aggregate, ColumnInfo column, EvaluationContext context) {
        super(aggregate, column, context);
    }

    @Override
    protected boolean countsNull() {
        return true;
    }
}
