package IxviNo;

/**
 * ALTER DATABASE [name] character set options, or ALTER USER [IF EXISTS] user
 * [IDENTIFIED BY 'password'] [, ...] [options], read in the MySQL dialect after ALTER.
 */
public class AlterContext extends ExpressionContext {
    private final String objectType;
    private boolean ifExists;
    private String name;
    private final String[] charset = new String[2];
    private ColumnList<CreateUserContext.User> users = new ColumnList<CreateUserContext.User>();
    private String options = "";

    public AlterContext(SqlParser parser) throws Exception {
        super(MySqlStatementParser.getInstance());
        int start = parser.mark();
        objectType = parser.next().text.toUpperCase();
        if (objectType.equals("USER")) {
            ifExists = CreateUserContext.readIf(parser, "EXISTS");
            users = CreateUserContext.readUsers(parser);
            options = parser.readUntil();
        } else {
            SqlToken token = parser.currentToken();
            if (token.isReference() && !token.is("DEFAULT") && !token.is("CHARACTER") && !token.is("CHARSET")
                    && !token.is("COLLATE")) {
                name = dialect.normalizeIdentifier(parser.next());
            }
            CreateDatabaseContext.readCharset(parser, charset);
        }
        text = "ALTER " + parser.textFrom(start);
    }

    /**
     * DATABASE, SCHEMA or USER.
     */
    public String getObjectType() {
        return objectType;
    }

    public boolean isIfExists() {
        return ifExists;
    }

    /**
     * The database's name; null when the statement names none (the current one) or for ALTER USER.
     */
    public String getName() {
        return name;
    }

    public String getCharacterSet() {
        return charset[0];
    }

    public String getCollation() {
        return charset[1];
    }

    public ColumnList<CreateUserContext.User> getUsers() {
        return users;
    }

    /**
     * What follows the users of ALTER USER (ACCOUNT LOCK, PASSWORD EXPIRE, ...), as written.
     */
    public String getOptions() {
        return options;
    }
}
