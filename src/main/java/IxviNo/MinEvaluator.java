package IxviNo;

import java.util.ArrayList;
import java.util.List;

/**
 * MIN: the least value (numbers as numbers, text as text), NULL when there are none.
 */
public class MinEvaluator extends Evaluator {
    private final List<Value> values = new ArrayList<Value>();
    private Value best;

    public MinEvaluator(AggregateExpression aggregate, ColumnInfo column, EvaluationContext context) {
        super(aggregate, column, context);
    }

    /**
     * Whether value comes before best in the evaluator's order.
     */
    protected boolean precedes(Value value, Value best) {
        return value.compareTo(best, context) < 0;
    }

    @Override
    protected void add(Value value) {
        values.add(value);
        if (best == null || precedes(value, best)) {
            best = value;
        }
    }

    @Override
    protected void remove(Value value) {
        removeValue(values, value);
        best = null;
        for (Value v : values) {
            if (best == null || precedes(v, best)) {
                best = v;
            }
        }
    }

    @Override
    protected Value result() {
        return best != null ? best : valueOf(null);
    }
}
