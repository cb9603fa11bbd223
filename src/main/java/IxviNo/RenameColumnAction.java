/*
 * Holds the two parts of an ALTER TABLE RENAME COLUMN step, the source column and the target
 * column, which the getters return.
 */
package IxviNo;

/**
 * RENAME COLUMN source TO target.
 */
public class RenameColumnAction extends AlterTableAction {
    private final ColumnRef sourceColumn;
    private final ColumnRef targetColumn;

    public RenameColumnAction(ColumnRef sourceColumn, ColumnRef targetColumn) {
        // The base gets an empty column list, so the columns live only in this class's two fields.
        super(AlterType.RENAME_COLUMN, new ColumnList<ColumnInfo>(), false);
        this.sourceColumn = sourceColumn;
        this.targetColumn = targetColumn;
    }

    public ColumnRef getSourceColumn() {
        return sourceColumn;
    }

    public ColumnRef getTargetColumn() {
        return targetColumn;
    }
}
