package IxviNo;

/**
 * ALTER COLUMN ... TYPE: the column with its new data type.
 */
public class AlterColumnTypeAction extends AlterTableAction {
    public AlterColumnTypeAction(ColumnList<ColumnInfo> columns) {
        super(AlterType.ALTER_COLUMN, columns, false);
    }
}
