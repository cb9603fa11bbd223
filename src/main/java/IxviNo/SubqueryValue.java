package IxviNo;

import java.util.List;

/**
 * The values a subquery gave, one a row (a list value for a row of several columns).
 */
public class SubqueryValue extends ListValue {
    private final EvaluationContext env;

    public SubqueryValue(List<Value> rows, EvaluationContext env) {
        super(rows);
        this.env = env;
    }

    public boolean contains(Value value) {
        return contains(value, env);
    }

    public boolean containsNull() {
        for (Value v : getValues()) {
            if (v.isNull()) {
                return true;
            }
        }
        return false;
    }
}
