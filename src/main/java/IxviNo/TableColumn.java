package IxviNo;

/**
 * All the columns of a table (table.*, or * without a table).
 */
public class TableColumn extends ColumnRef {
    public TableColumn(SelectQuery table) {
        super(table, "*");
    }
}
