package IxviNo;

/**
 * Backup the table into the backup table, and do reverse which is called restore.
 */
class TableBackupHandler extends BaseTableOperation {
    private boolean keepBackup;
    /**
     * Creates a table backup handler with specified input parameters.
     * @param dbc a connection handle.
     * @param keepBackup indicate whether keep backup or not.
     * @param opRecorder The operation recorder.
     */
    public TableBackupHandler(ConnectionHandle dbc, boolean keepBackup, OperationLog opRecorder) {
        super(dbc, keepBackup, opRecorder);
        this.keepBackup = keepBackup;
    }   
    
    /**
     * Backup the specified table into the backup table before updating it.
     * @param table The table which need to be backed up.
     */
    @Override
    public void backup(SelectQuery table, TaskContext context) throws Exception {
        // Backup runs only when checkState(1) passes and moves the state to 2. Restore needs state
        // 2 and moves it back to 1. A call in the wrong state does nothing.
        if(!checkState(1)) {
            return;
        }
        
        // The computed name is replaced by whatever createBackupTable returns.
        backupTable = getBackupTableName(table);
        
        // Auto-commit is restored in finally, whatever the outcome.
        boolean previousAutoCommit = connection.getAutoCommit();
        try {
            TableOps.beginOperation(connection, true, keepBackup, recorder);
            try {
                backupTable = connection.createBackupTable(table, backupTable, 
                    true, context);
            }
            catch (Exception ex) {
                // Each step logs its own message before rethrowing, and the outer catch then calls
                // failOperation.
                if(recorder != null) {
                    recorder.record(2, ErrorCodes.BACKUP_FAILED.getCode(connection.getDatabaseType()), () -> {
                       return StringUtils.format("Unable to create the backup table of the '{0}' for backup. Error: {1}",
                                    true, new Object[]{table.getFullName(), StringUtils.errorMessage(ex)});
                    });
                }
                
                throw ex;
            }
            
            // Inserts all records from source table to destination table.
            try { 
                TableOps.copyRows(connection, table, backupTable);
                // The state changes only after the copy succeeds, so a failed backup leaves
                // restore disabled.
                state = 2;
            }
            catch (Exception ex) {
                if(recorder != null) {
                    recorder.record(2, ErrorCodes.BACKUP_FAILED.getCode(connection.getDatabaseType()), () -> {
                       return StringUtils.format("Unable to merge the original table '{0}' to the backup table for backup. Error: {1}",
                                    true, new Object[]{table.getFullName(), StringUtils.errorMessage(ex)});
                    });
                }
                
                throw ex;
            }
            
            // endOperation is reached only after both steps succeed.
            TableOps.endOperation(connection, true, this.keepBackup, recorder);         
        }
        catch (Exception ex) {         
            TableOps.failOperation(connection, true, this.keepBackup, recorder, ex);
            throw ex;
        }
        finally {
            TableOps.setAutoCommit(connection, previousAutoCommit);
        }
    }
    
    /**
     * Restore the table with the records in the backup table.
     * @param table The table which need to be restored.
     */
    @Override
    public void restore(SelectQuery table) throws Exception {
        if (!checkState(2)) {
            return;
        }
        
        boolean previousAutoCommit = connection.getAutoCommit();
        try {
            TableOps.beginOperation(connection, true, keepBackup, recorder);
        
            // Rows are cleared before the copy back, so the table ends up holding exactly the
            // backup rows. A failed copy reaches failOperation with the table already cleared.
            try {
                // Delete all records in the original table.
                TableOps.clearRows(connection, table);
            }
            catch (Exception ex) {
                if(recorder != null) {
                    recorder.record(2, ErrorCodes.RESTORE_FAILED.getCode(connection.getDatabaseType()), () ->
                        {
                           return StringUtils.format("Unable to clear rows of the original table '{0}'. Error: {1}",
                                        true, new Object[]{table.getFullName(), StringUtils.errorMessage(ex)});
                        });
                }
                
                throw ex;
            }
            
           
            try {
                TableOps.copyRows(connection, backupTable, table);
                finishRestore(table);
                // The state returns to 1 only after finishRestore succeeds, so a failed restore
                // can be tried again.
                state = 1;
            }
            catch (Exception ex) {
                if(recorder != null) {
                    recorder.record(2, ErrorCodes.RESTORE_FAILED.getCode(connection.getDatabaseType()), () -> {
                       return StringUtils.format("Unable to merge the backup table back to the original table '{0}' for restoration. Error: {1}",
                                    true, new Object[]{table.getFullName(), StringUtils.errorMessage(ex)});
                    });
                }                         
                
                throw ex;
            }
            
            TableOps.endOperation(connection, true, this.keepBackup, recorder);      
        }
        catch (Exception ex) {         
            TableOps.failOperation(connection, true, this.keepBackup, recorder, ex);
            throw ex;
        }
        finally {
            TableOps.setAutoCommit(connection, previousAutoCommit);
        }    
    }
}
