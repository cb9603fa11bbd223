package IxviNo;

import java.sql.Types;

import java.math.BigDecimal;
import java.math.MathContext;

/**
 * VARIANCE: the sample variance of the values (divided by n - 1) as a Double, NULL for
 * fewer than two values.
 */
public class VarianceEvaluator extends Evaluator {
    private BigDecimal sum = BigDecimal.ZERO;
    private BigDecimal sumOfSquares = BigDecimal.ZERO;
    private int count;

    public VarianceEvaluator(AggregateExpression aggregate, ColumnInfo column, EvaluationContext context) {
        super(aggregate, column, context);
    }

    @Override
    protected void add(Value value) {
        BigDecimal n = number(value);
        sum = sum.add(n);
        sumOfSquares = sumOfSquares.add(n.multiply(n));
        count++;
    }

    @Override
    protected void remove(Value value) {
        BigDecimal n = number(value);
        sum = sum.subtract(n);
        sumOfSquares = sumOfSquares.subtract(n.multiply(n));
        count--;
    }

    /**
     * The sample variance, or null for fewer than two values.
     */
    protected Double variance() {
        if (count < 2) {
            return null;
        }
        BigDecimal n = BigDecimal.valueOf(count);
        BigDecimal squares = sumOfSquares.subtract(sum.multiply(sum).divide(n, MathContext.DECIMAL128));
        return squares.divide(n.subtract(BigDecimal.ONE), MathContext.DECIMAL128).doubleValue();
    }

    @Override
    protected Value result() {
        return valueOf(variance());
    }

    @Override
    public int getType() {
        return Types.DOUBLE;
    }
}
