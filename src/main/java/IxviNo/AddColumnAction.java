package IxviNo;

/**
 * ADD COLUMN: the definitions of the columns to add, IF NOT EXISTS, and whether the
 * column goes first.
 */
public class AddColumnAction extends AlterTableAction {
    private final boolean first;

    public AddColumnAction(ColumnList<ColumnInfo> columns, boolean ifNotExists, boolean first) {
        super(AlterType.ADD_COLUMN, columns, ifNotExists);
        this.first = first;
    }
}
