package IxviNo;

/**
 * An ALTER TABLE action: its kind, the column definitions it acts on and IF [NOT] EXISTS.
 */
public abstract class AlterTableAction extends AlterAction {
    private final AlterType alterType;
    private final ColumnList<ColumnInfo> columns;
    private final boolean ifExists;

    protected AlterTableAction(AlterType alterType, ColumnList<ColumnInfo> columns, boolean ifExists) {
        this.alterType = alterType;
        this.columns = columns;
        this.ifExists = ifExists;
    }

    public AlterType getAlterType() {
        return alterType;
    }

    public ColumnList<ColumnInfo> getColumns() {
        return columns;
    }

    public boolean isIfExists() {
        return ifExists;
    }
}
