package IxviNo;

/**
 * LAST: the last value taken, NULL when there is none.
 */
public class LastEvaluator extends FirstEvaluator {
    public LastEvaluator(AggregateExpression aggregate, ColumnInfo column, EvaluationContext context) {
        super(aggregate, column, context);
    }

    @Override
    protected Value result() {
        return values.isEmpty() ? valueOf(null) : values.get(values.size() - 1);
    }

    @Override
    public boolean isComplete() {
        return false;
    }
}
