package IxviNo;

/**
 * SHOW [GLOBAL | SESSION] [FULL] what [FROM | IN name [FROM | IN database]] [LIKE 'pattern' |
 * WHERE condition], read in the MySQL dialect; SHOW CREATE kind name names its object directly.
 */
public class ShowContext extends ExpressionContext {
    private String scope;
    private boolean full;
    private final String kind;
    private SelectQuery object;
    private String database;
    private String like;
    private String where;

    public ShowContext(SqlParser parser, BaseDialect dialect) throws Exception {
        super(dialect);
        int start = parser.mark();
        parser.expect("SHOW");
        for (SqlToken token = parser.currentToken(); token.is("GLOBAL") || token.is("SESSION") || token.is("FULL");
                token = parser.currentToken()) {
            parser.nextToken();
            if (token.is("FULL")) {
                full = true;
            } else {
                scope = token.text.toUpperCase();
            }
        }
        if (parser.currentToken().is("CREATE")) {
            parser.nextToken();
            kind = "CREATE " + parser.next().text.toUpperCase();
            object = ColumnParser.parseTableName(parser, dialect);
        } else {
            kind = upperKeywords(parser.readUntil("FROM", "IN", "LIKE", "WHERE"));
        }
        // COLUMNS, INDEX and the like are of a table; the others are of a database
        boolean ofTable = kind.matches("(COLUMNS|FIELDS|INDEX|INDEXES|KEYS)");
        while (parser.currentToken().is("FROM") || parser.currentToken().is("IN")) {
            parser.nextToken();
            SelectQuery name = ColumnParser.parseTableName(parser, dialect);
            if (ofTable && object == null) {
                object = name;
                database = name.getSchema();
            } else {
                database = name.getName();
            }
        }
        if (parser.currentToken().is("LIKE")) {
            parser.nextToken();
            like = parser.next().text;
        }
        where = DeleteContext.readClause(parser, "WHERE");
        text = parser.textFrom(start);
    }

    // The text with its words upper case; what is quoted stays as written.
    private static String upperKeywords(String text) {
        StringBuilder sb = new StringBuilder();
        char quote = 0;
        for (char ch : text.toCharArray()) {
            if (quote == 0 && (ch == '\'' || ch == '"' || ch == '`')) {
                quote = ch;
            } else if (ch == quote) {
                quote = 0;
            }
            sb.append(quote == 0 ? Character.toUpperCase(ch) : ch);
        }
        return sb.toString();
    }

    /**
     * GLOBAL or SESSION, or null.
     */
    public String getScope() {
        return scope;
    }

    public boolean isFull() {
        return full;
    }

    /**
     * What is shown, upper case: TABLES, DATABASES, COLUMNS, VARIABLES, CREATE TABLE, ...
     */
    public String getKind() {
        return kind;
    }

    /**
     * The table (or other object) shown, or null.
     */
    public SelectQuery getObject() {
        return object;
    }

    public String getDatabase() {
        return database;
    }

    public String getLike() {
        return like;
    }

    public String getWhere() {
        return where;
    }
}
