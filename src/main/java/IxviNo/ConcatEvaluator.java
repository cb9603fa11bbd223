/*
 * Collects values in arrival order through add and remove, and result joins their objects into one
 * VARCHAR string with getSeparator between neighbours.
 */
package IxviNo;

import java.sql.Types;

import java.util.ArrayList;
import java.util.List;

/**
 * CONCAT: the values as text, joined in the order taken; NULL when there are none.
 */
public class ConcatEvaluator extends Evaluator {
    private final List<Value> values = new ArrayList<Value>();

    public ConcatEvaluator(AggregateExpression aggregate, ColumnInfo column, EvaluationContext context) {
        super(aggregate, column, context);
    }

    /**
     * The text put between two values.
     */
    protected String getSeparator() {
        return "";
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
        if (values.isEmpty()) {
            // With no values left, the result is NULL rather than an empty string.
            return valueOf(null);
        }
        StringBuilder text = new StringBuilder();
        for (int i = 0; i < values.size(); i++) {
            // The separator goes before every value but the first: with separator "," and values
            // a, b, c the result is a,b,c, and the default separator gives abc.
            text.append(i == 0 ? "" : getSeparator()).append(values.get(i).getObject());
        }
        return valueOf(text.toString());
    }

    @Override
    public int getType() {
        return Types.VARCHAR;
    }
}
