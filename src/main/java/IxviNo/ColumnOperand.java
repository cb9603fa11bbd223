/*
 * Gives an operand's value for a row. A ColumnDefault column counts as a constant that is
 * evaluated once and cached; any other column is looked up in the row map by name.
 */
package IxviNo;

import java.util.Map;

/**
 * A column of the row, or a constant (a literal) standing where a column may.
 */
public class ColumnOperand extends Operand {
    private final Column column;
    private Value constant;

    public ColumnOperand(Column column) {
        this.column = column;
    }

    public Column getColumn() {
        return column;
    }

    public String getColumnName() {
        return column.getName();
    }

    public SelectQuery getTable() {
        return column.getTable();
    }

    /**
     * table.column, or the column name alone when it has no table.
     */
    public String getQualifiedName() {
        return getTable() == null ? getColumnName() : getTable().getName() + "." + getColumnName();
    }

    @Override
    public boolean isConstant() {
        return column instanceof ColumnDefault;
    }

    @Override
    public Value getValue(Map<String, Object> row) throws Exception {
        if (isConstant()) {
            // The constant is evaluated without a row on first use only, and later calls return
            // the same Value.
            if (constant == null) {
                constant = ((ColumnDefault) column).evaluate(null);
            }
            return constant;
        }
        Object value = null;
        if (row != null) {
            String alias = column.getAlias();
            // Takes the first entry, in the map's iteration order, whose key matches the qualified
            // name, the bare name or the alias under NameUtils.equalsName. A null row or no match
            // gives a NULL value.
            for (Map.Entry<String, Object> e : row.entrySet()) {
                if (NameUtils.equalsName(e.getKey(), getQualifiedName()) || NameUtils.equalsName(e.getKey(), getColumnName())
                        || alias != null && NameUtils.equalsName(e.getKey(), alias)) {
                    value = e.getValue();
                    break;
                }
            }
        }
        return new ObjectValue(value, null);
    }
}
