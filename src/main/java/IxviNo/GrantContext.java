package IxviNo;

/**
 * GRANT privilege [(columns)] [, ...] [ON [object type] level] TO user [, ...] [WITH GRANT OPTION],
 * read in the MySQL dialect after GRANT. Without ON the privileges are roles.
 */
public class GrantContext extends ExpressionContext {
    private final ColumnList<String> privileges = new ColumnList<String>();
    private String level;
    private final ColumnList<CreateUserContext.User> users;
    private boolean grantOption;

    public GrantContext(SqlParser parser) throws Exception {
        this(parser, "GRANT", "TO");
    }

    /**
     * Reads the statement whose users follow the word usersWord (TO, or FROM for REVOKE).
     */
    protected GrantContext(SqlParser parser, String keyword, String usersWord) throws Exception {
        super(MySqlStatementParser.getInstance());
        int start = parser.mark();
        do {
            // A privilege ends at a comma, ON, the users word or the parenthesis opening its
            // columns.
            String privilege = parser.readUntil(",", "ON", usersWord, "(");
            if (privilege.isEmpty()) {
                throw parser.error("Expected a privilege but found '" + parser.currentToken().text + "'.");
            }
            // The column list is appended as written from '(' through ')', e.g. UPDATE (a, b).
            if (parser.currentToken().type == SqlTokenType.Open) {
                int columnsStart = parser.mark();
                parser.nextToken();
                parser.readUntil();
                parser.expect(")");
                privilege += " " + parser.textFrom(columnsStart);
            }
            privileges.add(privilege);
        } while (parser.currentToken().is(",") && parser.nextToken() != null);
        if (parser.currentToken().is("ON")) {
            parser.nextToken();
            // The level is the raw text up to the users word, e.g. db.* or TABLE db.t.
            level = parser.readUntil(usersWord);
        }
        // The users word is required, with or without ON.
        parser.expect(usersWord);
        users = CreateUserContext.readUsers(parser);
        // WITH must be followed by GRANT OPTION, and anything else is an error.
        if (parser.currentToken().is("WITH")) {
            parser.nextToken();
            parser.expect("GRANT");
            parser.expect("OPTION");
            grantOption = true;
        }
        // Parsing starts after the keyword, so the keyword is put back in front of the text that
        // was read.
        text = keyword + " " + parser.textFrom(start);
    }

    /**
     * The privileges (or roles) as written, e.g. SELECT, ALL PRIVILEGES, UPDATE (a, b).
     */
    public ColumnList<String> getPrivileges() {
        return privileges;
    }

    /**
     * What the privileges apply to, as written after ON (*.*, db.*, db.t); null for roles.
     */
    public String getLevel() {
        return level;
    }

    public ColumnList<CreateUserContext.User> getUsers() {
        return users;
    }

    public boolean isGrantOption() {
        return grantOption;
    }
}
