package IxviNo;

import java.sql.SQLException;

/**
 * The steps of a table operation on a connection: a transaction around it, and the statements
 * that copy and clear rows.
 */
class TableOps {
    // Starts the operation: in a transaction of its own when transactional.
    static void beginOperation(ConnectionHandle connection, boolean transactional, boolean keepBackup, OperationLog recorder)
            throws SQLException {
        // With auto-commit off, the statements that follow share one transaction until
        // endOperation or failOperation. Otherwise auto-commit is left as it is.
        if (transactional) {
            connection.setAutoCommit(false);
        }
    }

    // Ends the operation: its transaction is committed.
    static void endOperation(ConnectionHandle connection, boolean transactional, boolean keepBackup, OperationLog recorder)
            throws SQLException {
        if (transactional) {
            connection.commit();
        }
    }

    // The operation failed: its transaction is rolled back, and the recorder told so.
    static void failOperation(ConnectionHandle connection, boolean transactional, boolean keepBackup, OperationLog recorder,
            Exception cause) throws SQLException {
        if (transactional) {
            // If the rollback throws, the recorder is not told, and that SQLException reaches the
            // caller in place of cause.
            connection.rollback();
            if (recorder != null) {
                // As a lambda, the message is built only when the recorder calls it.
                recorder.record(3, 0, () -> StringUtils.format("Rolled back the table operation. Error: {0}",
                        new Object[] {StringUtils.errorMessage(cause)}));
            }
        }
    }

    static void setAutoCommit(ConnectionHandle connection, boolean autoCommit) throws SQLException {
        connection.setAutoCommit(autoCommit);
    }

    // Inserts every row of from into to, which has the same columns.
    static int copyRows(ConnectionHandle connection, SelectQuery from, SelectQuery to) throws SQLException {
        // SELECT * relies on both tables having their columns in the same order and number.
        return connection.execute("INSERT INTO " + ConnectionHandle.quotedName(to) + " SELECT * FROM " + ConnectionHandle.quotedName(from));
    }

    // Deletes every row of the table.
    static int clearRows(ConnectionHandle connection, SelectQuery table) throws SQLException {
        return connection.execute("DELETE FROM " + ConnectionHandle.quotedName(table));
    }
}
