package IxviNo;

import java.sql.Types;
import java.util.ArrayList;
import java.util.List;

/**
 * An ordered list of values: the items of an IN list, or the columns of a row. Lists compare
 * item by item.
 */
public class ListValue extends Value {
    private final List<Value> values;

    public ListValue(List<Value> values) {
        this.values = values;
    }

    @Override
    public Object getObject() {
        List<Object> objects = new ArrayList<Object>();
        for (Value v : values) {
            objects.add(v.getObject());
        }
        return objects;
    }

    @Override
    public int getType() {
        return Types.ARRAY;
    }

    @Override
    public boolean isNull() {
        return false;
    }

    List<Value> getValues() {
        return values;
    }

    /**
     * Whether one of the items equals the value.
     */
    public boolean contains(Value value, EvaluationContext env) {
        for (Value v : values) {
            if (v.compareTo(value, env) == 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public int compareTo(Value other, EvaluationContext env) {
        List<Value> others = other instanceof ListValue ? ((ListValue) other).values : java.util.Collections.singletonList(other);
        for (int i = 0; i < values.size() && i < others.size(); i++) {
            int c = values.get(i).compareTo(others.get(i), env);
            if (c != 0) {
                return c;
            }
        }
        return Integer.compare(values.size(), others.size());
    }
}
