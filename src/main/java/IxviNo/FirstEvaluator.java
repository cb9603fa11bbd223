package IxviNo;

import java.util.ArrayList;
import java.util.List;

/**
 * FIRST: the first value taken, NULL when there is none; once it has one, no row changes it.
 */
public class FirstEvaluator extends Evaluator {
    protected final List<Value> values = new ArrayList<Value>();

    public FirstEvaluator(AggregateExpression aggregate, ColumnInfo column, EvaluationContext context) {
        super(aggregate, column, context);
    }

    @Override
    protected void add(Value value) {
        values.add(value);
    }

    @Override
    protected void remove(Value value) {
        removeValue(values, value);
    }

    @Override
    protected Value result() {
        return values.isEmpty() ? valueOf(null) : values.get(0);
    }

    @Override
    public boolean isComplete() {
        return !values.isEmpty();
    }
}
