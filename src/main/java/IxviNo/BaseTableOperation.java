package IxviNo;

/**
 * An operation that keeps a table safe while it changes: backup() copies it aside, restore()
 * puts it back. The state tells which may run next: 1 a backup, 2 a restore.
 */
abstract class BaseTableOperation {
    protected final ConnectionHandle connection;
    protected final boolean keepBackup;
    protected final OperationLog recorder;
    /**
     * Starts at 1, so a backup must come before a restore.
     */
    protected int state = 1;
    protected SelectQuery backupTable;

    protected BaseTableOperation(ConnectionHandle connection, boolean keepBackup, OperationLog recorder) {
        this.connection = connection;
        this.keepBackup = keepBackup;
        this.recorder = recorder;
    }

    public abstract void backup(SelectQuery table, TaskContext context) throws Exception;

    public abstract void restore(SelectQuery table) throws Exception;

    // Whether the operation is in the state a step needs.
    protected boolean checkState(int expected) {
        return state == expected;
    }

    // The backup of a table: beside it, named after it.
    protected SelectQuery getBackupTableName(SelectQuery table) {
        // Same schema, name plus "_backup": table "orders" gives "orders_backup".
        return SelectQuery.of(table, table.getSchema(), table.getName() + "_backup");
    }

    // The table is restored: its backup goes unless it is to be kept.
    protected void finishRestore(SelectQuery table) throws Exception {
        // This drops the backupTable field, not a name derived from table, so backup must have set
        // it.
        if (!keepBackup) {
            connection.dropTable(backupTable);
        }
    }
}
