package IxviNo;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * A table the driver answers itself (sys_instructions, sys_querystats): its columns, defined by
 * the subclass in defineColumns(), and its rows, listed for a request by listRows().
 */
abstract class SystemTable {
    protected final String name;
    protected Column[] columns;
    private final Map<String, Column> byName = new TreeMap<String, Column>(String.CASE_INSENSITIVE_ORDER);

    protected SystemTable(String name) {
        this.name = name;
    }

    /**
     * Takes in the columns the subclass has set: from here on they are found by name.
     */
    public void defineColumns() throws Exception {
        byName.clear();
        for (Column c : columns) {
            byName.put(c.getName(), c);
        }
    }

    /**
     * The table's rows for the request, one PropertySet of column values each.
     */
    public abstract List<PropertySet> listRows(Session session, Request request, PropertySet inputMap, RequestContext context)
            throws Exception;

    protected Column stringColumn(int index, String name, int size) {
        return new Column(index, name, "string", size);
    }

    protected Column intColumn(int index, String name) {
        return new Column(index, name, "int", 4);
    }

    protected Column booleanColumn(int index, String name) {
        return new Column(index, name, "bool", 1);
    }

    protected Column dateTimeColumn(int index, String name) {
        return new Column(index, name, "datetime", 19);
    }

    /**
     * The columns named, in the table's order; all of cols when names is null.
     */
    protected Column[] filterColumns(Column[] cols, String[] names) {
        if (names == null) {
            return cols;
        }
        List<Column> selected = new ArrayList<Column>();
        for (String n : names) {
            Column c = byName.get(n);
            if (c == null) {
                throw ErrorFactory.create(0, ErrorType.SQL, "Unknown column '{0}' in table '{1}'.", n, name);
            }
            selected.add(c);
        }
        selected.sort(Comparator.comparingInt(Column::getIndex));
        return selected.toArray(new Column[0]);
    }

    /**
     * Where each column's value sits in a row of cols: column name to position.
     */
    protected HashMap indexColumns(Column[] cols) {
        HashMap<String, Integer> map = new HashMap<String, Integer>();
        for (int i = 0; i < cols.length; i++) {
            map.put(cols[i].getName(), i);
        }
        return map;
    }

    /**
     * The value the statement gives for the named input (a criterion such as Id = 'x'), or null.
     */
    protected String getInputValue(PropertySet inputMap, String name, RequestContext context) {
        return inputMap == null ? null : inputMap.get(name);
    }
}
