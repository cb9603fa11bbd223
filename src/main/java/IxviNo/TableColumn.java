package IxviNo;

/**
 * All the columns of a table (table.*, or * without a table).
 */
public class TableColumn extends Identifier {
    public TableColumn(SelectQuery table) {
        super("*");
        this.table = table;
    }
}
