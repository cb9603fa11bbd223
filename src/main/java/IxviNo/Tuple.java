package IxviNo;

import java.util.Map;
import java.util.TreeMap;

/**
 * A row of values by column name (names compare without regard to case).
 */
public class Tuple implements Node {
    private final Map<String, Value> values = new TreeMap<String, Value>(String.CASE_INSENSITIVE_ORDER);

    /**
     * Sets the value of a column; returns this row.
     */
    public Tuple set(String name, Object value) {
        values.put(name, new ObjectValue(value, null));
        return this;
    }

    /**
     * The value of a column, null when the row has no such column.
     */
    public Value get(String name) {
        return values.get(name);
    }

    @Override
    public Node[] getNodes() {
        return new Node[] {this};
    }
}
