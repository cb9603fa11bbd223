package IxviNo;

/**
 * CREATE DATABASE | SCHEMA [IF NOT EXISTS] name [[DEFAULT] CHARACTER SET [=] charset]
 * [[DEFAULT] COLLATE [=] collation], read in the MySQL dialect after CREATE.
 */
public class CreateDatabaseContext extends ExpressionContext {
    private final boolean ifNotExists;
    private final String name;
    // character set, collation
    private final String[] charset = new String[2];

    public CreateDatabaseContext(SqlParser parser) throws Exception {
        super(MySqlStatementParser.getInstance());
        int start = parser.mark();
        parser.nextToken();
        ifNotExists = CreateUserContext.readIf(parser, "NOT", "EXISTS");
        name = dialect.normalizeIdentifier(parser.next());
        readCharset(parser, charset);
        text = "CREATE " + parser.textFrom(start);
    }

    public boolean isIfNotExists() {
        return ifNotExists;
    }

    public String getName() {
        return name;
    }

    public String getCharacterSet() {
        return charset[0];
    }

    public String getCollation() {
        return charset[1];
    }

    /**
     * Reads the CHARACTER SET / CHARSET and COLLATE options, each with an optional DEFAULT
     * before and = after, into {charset, collation}.
     */
    static void readCharset(SqlParser parser, String[] into) throws Exception {
        while (true) {
            SqlToken token = parser.currentToken();
            if (token.is("DEFAULT")) {
                parser.nextToken();
                continue;
            }
            int index;
            if (token.is("CHARACTER")) {
                parser.nextToken();
                parser.expect("SET");
                index = 0;
            } else if (token.is("CHARSET") || token.is("COLLATE")) {
                parser.nextToken();
                index = token.is("COLLATE") ? 1 : 0;
            } else {
                return;
            }
            if (parser.currentToken().is("=")) {
                parser.nextToken();
            }
            into[index] = parser.next().text;
        }
    }
}
