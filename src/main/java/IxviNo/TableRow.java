package IxviNo;

import java.util.Map;
import java.util.Vector;

/**
 * A row of a system table, complete or not: its values by column name, read from the row's source.
 */
class TableRow extends PropertySet {
    public TableRow(RowSource source, boolean complete) {
        RowValues values = source.getValues();
        Vector data = values.getData();
        for (Map.Entry<String, Integer> e : values.getIndex().entrySet()) {
            Object value = data.get(e.getValue());
            set(e.getKey(), value == null ? null : value.toString());
        }
    }
}
