/*
 * Maps a column, keyed by its qualified name in lower case, to the column it equals. A put
 * replaces any earlier entry with the same key, and a column without a table is keyed by its bare
 * name.
 */
package IxviNo;

import java.util.HashMap;
import java.util.Map;

/**
 * Columns known to equal other columns (by qualified name, without case).
 */
public class ColumnMapping {
    private final Map<String, ColumnOperand> map = new HashMap<String, ColumnOperand>();

    private static String key(ColumnOperand column) {
        return column.getQualifiedName().toLowerCase();
    }

    public void put(ColumnOperand column, ColumnOperand referred) {
        map.put(key(column), referred);
    }

    public boolean containsKey(ColumnOperand column) {
        return map.containsKey(key(column));
    }

    public ColumnOperand get(ColumnOperand column) {
        return map.get(key(column));
    }

    public int size() {
        return map.size();
    }
}
