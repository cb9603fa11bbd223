/*
 * Keeps a running SUM that values can be added to and taken back out of, so a moving window can
 * update it in place: add and remove shift the total, the count of values and the count of values
 * written with decimal places, and result reads all three.
 */
package IxviNo;

import java.sql.Types;

import java.math.BigDecimal;

/**
 * SUM: the total of the values, a whole number (Long) when every value is one, NULL when
 * there are none.
 */
public class SumEvaluator extends Evaluator {
    private BigDecimal sum = BigDecimal.ZERO;
    private int count;
    private int decimals;

    public SumEvaluator(AggregateExpression aggregate, ColumnInfo column, EvaluationContext context) {
        super(aggregate, column, context);
    }

    @Override
    protected void add(Value value) {
        BigDecimal n = number(value);
        sum = sum.add(n);
        count++;
        // Counts values with a positive scale, so removing the same value takes back exactly what
        // adding it gave; e.g. adding 2 and 3.5 makes this 1, and removing 3.5 brings it back to
        // 0.
        decimals += n.scale() > 0 ? 1 : 0;
    }

    @Override
    protected void remove(Value value) {
        BigDecimal n = number(value);
        sum = sum.subtract(n);
        count--;
        decimals -= n.scale() > 0 ? 1 : 0;
    }

    @Override
    protected Value result() {
        // No values left (or none added) gives NULL rather than zero.
        if (count == 0) {
            return valueOf(null);
        }
        // With no decimal values the total has no fraction, e.g. 2 + 3 gives Long 5, but a total
        // beyond the range of long makes longValueExact throw ArithmeticException.
        return valueOf(decimals == 0 ? (Object) sum.longValueExact() : sum);
    }

    @Override
    public int getType() {
        return Types.NUMERIC;
    }
}
