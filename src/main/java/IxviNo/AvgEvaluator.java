package IxviNo;

import java.sql.Types;

import java.math.BigDecimal;
import java.math.MathContext;

/**
 * AVG: the mean of the values as a Double (the mean of whole numbers keeps its fraction),
 * NULL when there are none.
 */
public class AvgEvaluator extends Evaluator {
    private BigDecimal sum = BigDecimal.ZERO;
    private int count;

    public AvgEvaluator(AggregateExpression aggregate, ColumnInfo column, EvaluationContext context) {
        super(aggregate, column, context);
    }

    @Override
    protected void add(Value value) {
        sum = sum.add(number(value));
        count++;
    }

    @Override
    protected void remove(Value value) {
        sum = sum.subtract(number(value));
        count--;
    }

    @Override
    protected Value result() {
        if (count == 0) {
            return valueOf(null);
        }
        return valueOf(sum.divide(BigDecimal.valueOf(count), MathContext.DECIMAL64).doubleValue());
    }

    @Override
    public int getType() {
        return Types.DOUBLE;
    }
}
