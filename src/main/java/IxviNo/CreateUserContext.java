package IxviNo;

/**
 * CREATE USER [IF NOT EXISTS] user [IDENTIFIED BY 'password'] [, ...] [options], read in the
 * MySQL dialect after CREATE. A user is name[@host], each part quoted or not.
 */
public class CreateUserContext extends ExpressionContext {
    /**
     * A MySQL account, 'name'@'host' (host % when none is given), with its password if one is set.
     */
    public static class User {
        public final String name;
        public final String host;
        public String password;

        public User(String name, String host) {
            this.name = name;
            this.host = host;
        }

        public String toSql() {
            String sql = new Literal(DataType.STRING, name).toSql() + "@" + new Literal(DataType.STRING, host).toSql();
            return password == null ? sql : sql + " IDENTIFIED BY " + new Literal(DataType.STRING, password).toSql();
        }
    }

    private boolean ifNotExists;
    private final ColumnList<User> users;
    private final String options;

    public CreateUserContext(SqlParser parser) throws Exception {
        super(MySqlStatementParser.getInstance());
        int start = parser.mark();
        parser.expect("USER");
        ifNotExists = readIf(parser, "NOT", "EXISTS");
        users = readUsers(parser);
        options = parser.readUntil();
        text = "CREATE " + parser.textFrom(start);
    }

    public boolean isIfNotExists() {
        return ifNotExists;
    }

    public ColumnList<User> getUsers() {
        return users;
    }

    /**
     * What follows the users (REQUIRE, WITH, PASSWORD, ACCOUNT clauses), as written.
     */
    public String getOptions() {
        return options;
    }

    /**
     * Reads IF followed by the given words, if it comes next.
     */
    static boolean readIf(SqlParser parser, String... words) throws Exception {
        if (!parser.currentToken().is("IF")) {
            return false;
        }
        parser.nextToken();
        for (String word : words) {
            parser.expect(word);
        }
        return true;
    }

    /**
     * Reads users separated by commas, each with an optional IDENTIFIED [WITH plugin] BY 'password'.
     */
    static ColumnList<User> readUsers(SqlParser parser) throws Exception {
        ColumnList<User> users = new ColumnList<User>();
        do {
            SqlToken token = parser.nextToken();
            if (token.type != SqlTokenType.Identifier && token.type != SqlTokenType.Str) {
                throw parser.error("Expected a user name but found '" + token.text + "'.");
            }
            String host = "%";
            SqlToken at = parser.currentToken();
            if (at.type == SqlTokenType.Parameter && at.text.startsWith("@")) {
                parser.nextToken();
                host = at.text.length() > 1 ? at.text.substring(1) : parser.nextToken().text;
            }
            User user = new User(token.text, host);
            if (parser.currentToken().is("IDENTIFIED")) {
                parser.nextToken();
                if (parser.currentToken().is("WITH")) {
                    parser.nextToken();
                    parser.nextToken();
                }
                parser.expect("BY");
                user.password = parser.nextToken().text;
            }
            users.add(user);
        } while (parser.currentToken().is(",") && parser.nextToken() != null);
        return users;
    }
}
