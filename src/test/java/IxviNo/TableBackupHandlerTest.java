/*
 * Runs TableBackupHandler against an in-memory H2 database; the nanoTime in the URL gives each
 * test its own database. backup copies a table into a table with "_backup" appended to its name in
 * the same schema. restore puts the original rows back and drops that copy. Failures are written
 * to the OperationLog as lines that begin with a code and are then rethrown. rows prints a table
 * as "id=name" pairs ordered by ID.
 */
package IxviNo;

import static org.junit.jupiter.api.Assertions.*;

import java.sql.DriverManager;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.List;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class TableBackupHandlerTest {
    private java.sql.Connection db;
    private ConnectionHandle handle;
    private final List<String> log = new ArrayList<String>();
    /**
     * Each recorded message is appended to log; on success the tests expect log to stay empty.
     */
    private final OperationLog recorder = new OperationLog(3, log::add);
    private final SelectQuery items = new SelectQuery(null, "PUBLIC", "ITEMS");

    @BeforeEach
    void open() throws Exception {
        db = DriverManager.getConnection("jdbc:h2:mem:backup" + System.nanoTime());
        handle = new ConnectionHandle(db);
        handle.execute("CREATE TABLE ITEMS (ID INT PRIMARY KEY, NAME VARCHAR(40))");
        handle.execute("INSERT INTO ITEMS VALUES (1, 'Widget'), (2, 'Gadget')");
    }

    @AfterEach
    void close() throws Exception {
        db.close();
    }

    private String rows(String table) throws Exception {
        StringBuilder sb = new StringBuilder();
        try (ResultSet rs = db.createStatement().executeQuery("SELECT ID, NAME FROM " + table + " ORDER BY ID")) {
            while (rs.next())
                sb.append(rs.getInt(1)).append('=').append(rs.getString(2)).append(' ');
        }
        return sb.toString().trim();
    }

    @Test
    void backupAndRestore() throws Exception {
        TableBackupHandler handler = new TableBackupHandler(handle, false, recorder);

        handler.backup(items, new TaskContext());
        // The backup name is quoted, so its mixed case survives.
        assertEquals("1=Widget 2=Gadget", rows("PUBLIC.\"ITEMS_backup\""));
        handle.execute("UPDATE ITEMS SET NAME = 'Changed' WHERE ID = 1");
        handle.execute("INSERT INTO ITEMS VALUES (3, 'Extra')");

        // Restoring drops the update and the insert made after the backup, leaves autocommit on
        // and removes the backup table.
        handler.restore(items);
        assertEquals("1=Widget 2=Gadget", rows("ITEMS"));
        assertTrue(db.getAutoCommit());
        assertThrows(Exception.class, () -> rows("PUBLIC.\"ITEMS_backup\""));
        // a second restore without a backup does nothing
        handle.execute("DELETE FROM ITEMS WHERE ID = 2");
        // With no backup left, restore changes nothing and logs nothing.
        handler.restore(items);
        assertEquals("1=Widget", rows("ITEMS"));
        assertTrue(log.isEmpty(), log.toString());
    }

    @Test
    void namesThatNeedQuotesBackUpAndRestore() throws Exception {
        // A separate ORDERS table exists so that a name with a comma and a space, if left
        // unquoted, could hit the wrong table; the checks show that both tables keep their rows.
        handle.execute("CREATE TABLE ORDERS AS SELECT * FROM ITEMS");
        handle.execute("CREATE TABLE \"ORDERS, Archive\" AS SELECT * FROM ITEMS");
        SelectQuery archive = new SelectQuery(null, "PUBLIC", "ORDERS, Archive");
        TableBackupHandler handler = new TableBackupHandler(handle, false, recorder);

        handler.backup(archive, null);
        handle.execute("DELETE FROM \"ORDERS, Archive\"");
        handler.restore(archive);
        assertEquals("1=Widget 2=Gadget", rows("\"ORDERS, Archive\""));
        assertEquals("1=Widget 2=Gadget", rows("ORDERS"));
        assertTrue(log.isEmpty(), log.toString());
    }

    @Test
    void failedBackupIsRecordedAndRethrown() throws Exception {
        // Autocommit is off before the failure and is still off afterwards, so the handler leaves
        // the caller's setting as it found it.
        db.setAutoCommit(false);
        TableBackupHandler handler = new TableBackupHandler(handle, false, recorder);
        SelectQuery missing = new SelectQuery(null, "PUBLIC", "MISSING");

        Exception e = assertThrows(Exception.class, () -> handler.backup(missing, new TaskContext()));

        // The first log line is the database-specific BACKUP_FAILED code, the message and the
        // caught error's text; the second reports the rollback with code 0.
        assertEquals(ErrorCodes.BACKUP_FAILED.getCode("H2") + " Unable to create the backup table of the 'PUBLIC.MISSING'"
                + " for backup. Error: " + e.getMessage(), log.get(0));
        assertTrue(log.get(1).startsWith("0 Rolled back the table operation."), log.get(1));
        assertFalse(db.getAutoCommit());
        handler.restore(missing); // nothing was backed up: nothing to restore
        assertEquals(2, log.size());
    }

    @Test
    void failedRestoreRollsBackTheClear() throws Exception {
        TableBackupHandler handler = new TableBackupHandler(handle, true, recorder);
        handler.backup(items, null);
        // Dropping the backup behind the handler makes the merge fail after the table has been
        // cleared, so the rows can only remain if that clear is rolled back.
        handle.execute("DROP TABLE \"ITEMS_backup\"");

        assertThrows(Exception.class, () -> handler.restore(items));

        assertTrue(log.get(0).startsWith(ErrorCodes.RESTORE_FAILED.getCode("H2") + " Unable to merge the backup table"
                + " back to the original table 'PUBLIC.ITEMS' for restoration."), log.get(0));
        assertEquals("1=Widget 2=Gadget", rows("ITEMS"));
        // The same error constant gives a different code for each database name.
        assertEquals(-20102, ErrorCodes.RESTORE_FAILED.getCode("Oracle"));
        assertEquals(50101, ErrorCodes.BACKUP_FAILED.getCode("Microsoft SQL Server"));
    }
}
