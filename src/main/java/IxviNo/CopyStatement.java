/*
 * Holds the parts of a parsed PostgreSQL COPY ... FROM statement: the table to load, its column
 * list, the file path and the option text after it. Each field is set once in the constructor and
 * only read back through the getters.
 */
package IxviNo;

/**
 * PostgreSQL's COPY table [(columns)] FROM 'file' [WITH] options.
 */
public class CopyStatement implements SqlStatement {
    /**
     * The table being loaded, named through a SelectQuery.
     */
    private final SelectQuery table;
    private final ColumnList<Column> columns;
    private final String filePath;
    private final String remainder;
    private final BaseDialect dialect;

    public CopyStatement(SelectQuery table, ColumnList<Column> columns, String filePath, String remainder,
            BaseDialect dialect) {
        this.table = table;
        this.columns = columns;
        this.filePath = filePath;
        this.remainder = remainder;
        this.dialect = dialect;
    }

    public SelectQuery getTable() {
        return table;
    }

    public ColumnList<Column> getColumns() {
        return columns;
    }

    public String getFilePath() {
        return filePath;
    }

    /**
     * The options after the file path (after WITH).
     */
    public String getRemainder() {
        return remainder;
    }
}
