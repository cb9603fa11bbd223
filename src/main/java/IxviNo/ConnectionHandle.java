package IxviNo;

import java.sql.SQLException;
import java.sql.Statement;

/**
 * A database connection reached through JDBC, on which table operations (backup and restore)
 * run their statements. Table names are written as their full names, each part quoted.
 */
public class ConnectionHandle {
    private final java.sql.Connection connection;

    public ConnectionHandle(java.sql.Connection connection) {
        this.connection = connection;
    }

    public boolean getAutoCommit() throws SQLException {
        return connection.getAutoCommit();
    }

    public void setAutoCommit(boolean autoCommit) throws SQLException {
        connection.setAutoCommit(autoCommit);
    }

    public void commit() throws SQLException {
        connection.commit();
    }

    public void rollback() throws SQLException {
        connection.rollback();
    }

    // The database product, as its JDBC driver names it ("H2", "Microsoft SQL Server", ...).
    public String getDatabaseType() throws SQLException {
        return connection.getMetaData().getDatabaseProductName();
    }

    /**
     * Creates backupTable empty, with the columns of table; an existing one is dropped first
     * when replace is set. Returns the table created.
     */
    public SelectQuery createBackupTable(SelectQuery table, SelectQuery backupTable, boolean replace, TaskContext context)
            throws SQLException {
        if (replace) {
            dropTable(backupTable);
        }
        execute("CREATE TABLE " + quotedName(backupTable) + " AS SELECT * FROM " + quotedName(table) + " WHERE 1 = 0");
        return backupTable;
    }

    public void dropTable(SelectQuery table) throws SQLException {
        execute("DROP TABLE IF EXISTS " + quotedName(table));
    }

    // The table's full name for a statement: each part in double quotes, an inner quote doubled.
    static String quotedName(SelectQuery table) throws SQLException {
        try {
            return new BaseDialect().formatTableName(table);
        } catch (Exception e) {
            throw new SQLException(e);
        }
    }

    // Runs a statement; returns the rows it affected.
    public int execute(String sql) throws SQLException {
        try (Statement st = connection.createStatement()) {
            return st.executeUpdate(sql);
        }
    }
}
