package IxviNo;

import java.util.Map;

/**
 * The current row of an enclosing query, by the query's name or alias: the columns of that
 * query met in a subquery's conditions are outer references.
 */
public class OuterReferences {
    private final String table;
    private final Map<String, Object> row;

    public OuterReferences(String table, Map<String, Object> row) {
        this.table = table;
        this.row = row;
    }

    Map<String, Object> getRow() {
        return row;
    }

    /**
     * Whether the reference is to a column of this row.
     */
    public boolean contains(OuterReference ref) {
        if (ref.getTable() == null || !NameUtils.equalsName(ref.getTable().getName(), table)) {
            return false;
        }
        for (String name : row.keySet()) {
            if (NameUtils.equalsName(name, ref.getColumnName())) {
                return true;
            }
        }
        return false;
    }

    /**
     * The operand as an outer reference when it is a column of the enclosing query.
     */
    Operand resolve(Operand operand) {
        if (operand.getClass() == ColumnOperand.class) {
            ColumnOperand column = (ColumnOperand) operand;
            if (column.getTable() != null && NameUtils.equalsName(column.getTable().getName(), table)) {
                return new OuterReference(column.getColumn(), this);
            }
        }
        return operand;
    }
}
