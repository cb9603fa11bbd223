package IxviNo;

/**
 * DELETE [LOW_PRIORITY] [QUICK] [IGNORE] FROM table [[AS] alias] [WHERE condition]
 * [ORDER BY ordering], read in the MySQL dialect; it stops before LIMIT. The condition and the
 * ordering are kept as written.
 */
public class DeleteContext extends ExpressionContext {
    private final SelectQuery table;
    private final String where;
    private final String orderBy;

    public DeleteContext(SqlParser parser, BaseDialect dialect) throws Exception {
        super(dialect);
        int start = parser.mark();
        parser.expect("DELETE");
        while (parser.currentToken().is("LOW_PRIORITY") || parser.currentToken().is("QUICK")
                || parser.currentToken().is("IGNORE")) {
            parser.nextToken();
        }
        parser.expect("FROM");
        table = readTable(parser, dialect, "WHERE", "ORDER", "LIMIT");
        where = readClause(parser, "WHERE", "ORDER", "LIMIT");
        orderBy = readClause(parser, "ORDER", "LIMIT");
        text = parser.textFrom(start);
    }

    /**
     * The table with its alias.
     */
    public SelectQuery getTable() {
        return table;
    }

    public String getWhere() {
        return where;
    }

    public String getOrderBy() {
        return orderBy;
    }

    /**
     * Reads a table name and its [AS] alias; a word among next is not an alias.
     */
    static SelectQuery readTable(SqlParser parser, BaseDialect dialect, String... next) throws Exception {
        SelectQuery table = ColumnParser.parseTableName(parser, dialect);
        if (parser.currentToken().is("AS")) {
            parser.nextToken();
        }
        SqlToken token = parser.currentToken();
        for (String word : next) {
            if (token.is(word)) {
                return table;
            }
        }
        if (!token.isReference()) {
            return table;
        }
        return SelectQuery.builder(null, null, null).table(table).alias(dialect.normalizeIdentifier(parser.next())).build();
    }

    /**
     * The text of the clause that starts with keyword (ORDER is followed by BY) up to one of
     * the stop words; null when the clause is not next.
     */
    static String readClause(SqlParser parser, String keyword, String... stops) throws Exception {
        if (!parser.currentToken().is(keyword)) {
            return null;
        }
        parser.nextToken();
        if (keyword.equals("ORDER")) {
            parser.expect("BY");
        }
        return parser.readUntil(stops);
    }
}
