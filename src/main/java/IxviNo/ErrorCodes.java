package IxviNo;

/*
 * The areas the driver's log entries and errors are filed under. A failure of a table operation
 * has a code, reported in the range the database keeps for application errors.
 */
public enum ErrorCodes {
    OAUTH,
    BACKUP_FAILED(101),
    RESTORE_FAILED(102);

    private final int code;

    ErrorCodes() {
        this(0);
    }

    ErrorCodes(int code) {
        this.code = code;
    }

    // The code for the database type (a JDBC product name): SQL Server's user messages start
    // above 50000, Oracle's application errors run from -20000 down; other databases take it as is.
    public int getCode(String databaseType) {
        String type = databaseType == null ? "" : databaseType.toLowerCase();
        if (type.contains("sql server")) {
            return 50000 + code;
        }
        if (type.contains("oracle")) {
            return -20000 - code;
        }
        return code;
    }
}
