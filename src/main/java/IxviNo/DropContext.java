package IxviNo;

/**
 * DROP DATABASE | SCHEMA [IF EXISTS] name, or DROP USER [IF EXISTS] user [, ...], read in the
 * MySQL dialect after DROP.
 */
public class DropContext extends ExpressionContext {
    private final String objectType;
    private final boolean ifExists;
    private String name;
    private ColumnList<CreateUserContext.User> users = new ColumnList<CreateUserContext.User>();

    public DropContext(SqlParser parser) throws Exception {
        super(MySqlStatementParser.getInstance());
        int start = parser.mark();
        objectType = parser.next().text.toUpperCase();
        ifExists = CreateUserContext.readIf(parser, "EXISTS");
        if (objectType.equals("USER")) {
            users = CreateUserContext.readUsers(parser);
        } else {
            name = dialect.normalizeIdentifier(parser.next());
        }
        text = "DROP " + parser.textFrom(start);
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
     * The database's name; null for DROP USER.
     */
    public String getName() {
        return name;
    }

    public ColumnList<CreateUserContext.User> getUsers() {
        return users;
    }
}
