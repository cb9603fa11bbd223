package IxviNo;

/**
 * STDDEV: the sample standard deviation of the values (the root of the sample variance),
 * NULL for fewer than two values.
 */
public class StdDevEvaluator extends VarianceEvaluator {
    public StdDevEvaluator(AggregateExpression aggregate, ColumnInfo column, EvaluationContext context) {
        super(aggregate, column, context);
    }

    @Override
    protected Value result() {
        Double variance = variance();
        return valueOf(variance == null ? null : Math.sqrt(variance));
    }
}
