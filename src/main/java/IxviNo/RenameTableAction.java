/*
 * Holds the new name of an ALTER TABLE RENAME TO step as a SelectQuery, with an empty base column
 * list.
 */
package IxviNo;

/**
 * RENAME TO: the table's new name.
 */
public class RenameTableAction extends AlterTableAction {
    private final SelectQuery table;

    public RenameTableAction(SelectQuery table) {
        super(AlterType.RENAME_TABLE, new ColumnList<ColumnInfo>(), false);
        this.table = table;
    }

    public SelectQuery getTable() {
        return table;
    }
}
