package IxviNo;

/**
 * COUNT(x): the number of values that are not NULL.
 */
public class CountEvaluator extends CountStarEvaluator {
    public CountEvaluator(AggregateExpression aggregate, EvaluationContext context) {
        super(aggregate, context);
    }

    @Override
    protected boolean countsNull() {
        return false;
    }
}
