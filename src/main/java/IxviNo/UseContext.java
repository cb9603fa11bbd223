/*
 * Reads USE followed by a single name, which the dialect normalises into the database name; text
 * keeps the statement as written from its start.
 */
package IxviNo;

/**
 * USE database, read in the MySQL dialect.
 */
public class UseContext extends ExpressionContext {
    private final String database;

    public UseContext(SqlParser parser, BaseDialect dialect) throws Exception {
        super(dialect);
        int start = parser.mark();
        parser.expect("USE");
        database = dialect.normalizeIdentifier(parser.next());
        text = parser.textFrom(start);
    }

    public String getDatabase() {
        return database;
    }
}
