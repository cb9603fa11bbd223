package IxviNo;

/**
 * A reference to a column by name, optionally of a table.
 */
public class ColumnRef extends Column {
    public ColumnRef(String name) {
        super(name);
    }

    public ColumnRef(SelectQuery table, String name) {
        super(name);
        this.table = table;
    }

    private Expression value;

    /**
     * A name given a value, as a named argument name = value.
     */
    public ColumnRef(String name, Expression value) {
        super(name);
        this.value = value;
    }

    public Expression getValue() {
        return value;
    }
}
