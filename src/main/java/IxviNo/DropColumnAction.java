/*
 * An ALTER TABLE action that drops the given columns, with IF EXISTS when ifExists is set.
 */
package IxviNo;

/**
 * DROP COLUMN [IF EXISTS].
 */
public class DropColumnAction extends AlterTableAction {
    public DropColumnAction(ColumnList<ColumnInfo> columns, boolean ifExists) {
        super(AlterType.DROP_COLUMN, columns, ifExists);
    }
}
