package IxviNo;

/**
 * A table constraint: its kind (PRIMARY KEY, UNIQUE, CHECK), its columns or its condition.
 */
public class ConstraintDef {
    final String kind;
    final ColumnList<String> columns;
    final String condition;

    public ConstraintDef(String kind, ColumnList<String> columns, String condition) {
        this.kind = kind;
        this.columns = columns;
        this.condition = condition;
    }
}
