package IxviNo;

/**
 * This class extends BaseDialect to provide MySQL specific services.
 *
 * It uses the SqlParser's tokenizing infrastructure in order
 * to implement a custom parsing logic.
 */
public final class MySqlStatementParser extends BaseDialect {

    /**
     * A static singleton instance of MySqlStatementParser.
     */
    static private MySqlStatementParser instance = null;

    /**
     * Created lazily on first call; later calls return the same instance.
     */
    public static BaseDialect getInstance() {
        if (null == instance) {
            instance = new MySqlStatementParser();
        }
        return instance;
    }

    /**
     * Returns null when the current token starts no MySQL-specific expression; the POSITION branch
     * then rewinds the parser to where it started.
     */
    @Override
    public Expression parseExpression(SqlParser sqlParser) throws Exception {

        SqlToken sqlToken = sqlParser.currentToken();

        String original = sqlToken.text;
        if (sqlToken.isWord() && original.startsWith("@@")) {
            /*
             * The current token is a system variable: @@name or @@session.name
             */
            sqlParser.nextToken();

            String scope = "GLOBAL";
            String variable;
            // Scoped form: e.g. @@SESSION.sql_mode gives scope "SESSION" and variable "sql_mode";
            // @@version alone gives scope "GLOBAL".
            if (sqlToken.is("@@SESSION") || sqlToken.is("@@GLOBAL")) {

                // The scope keeps the token's original spelling after "@@".
                scope = original.substring(2);

                sqlParser.expect(SqlToken.DOT.text);
                variable = sqlParser.nextToken().text;
            } else {
                variable = original.substring(2);
            }
            ColumnList params = new ColumnList();
            params.add(new ColumnDefault(DataType.STRING, variable));
            params.add(new ColumnDefault(DataType.STRING, scope));
            return new UnaryExpression("MYSQL_SYSTEM_VARIABLE", sqlToken.text, params);
        } else if (sqlToken.is("POSITION") && (sqlToken.type == SqlTokenType.Identifier)) {
            // Marks the start so any mismatch in POSITION(needle IN haystack) rewinds and returns
            // null, leaving POSITION to be parsed as an ordinary identifier.
            int backtrack = sqlParser.mark();
            ColumnList params = new ColumnList();
            sqlParser.nextToken();
            sqlToken = sqlParser.currentToken();
            if (!(sqlToken.type == SqlTokenType.Open)) {
                sqlParser.reset(backtrack);
                return null;
            }
            sqlParser.nextToken();
            sqlToken = sqlParser.currentToken();
            ColumnDefault param;
            // The first argument must be a string or number literal.
            if (sqlToken.type == SqlTokenType.Str) {
                param = new ColumnDefault(DataType.STRING, sqlToken.text);
            } else if (sqlToken.type == SqlTokenType.Number) {
                param = new ColumnDefault(DataType.NUMBER, sqlToken.text);
            } else {
                sqlParser.reset(backtrack);
                return null;
            }
            params.add(param);

            sqlParser.nextToken();
            sqlToken = sqlParser.currentToken();
            if (!sqlToken.is("IN") || !(sqlToken.type == SqlTokenType.Identifier)) {
                sqlParser.reset(backtrack);
                return null;
            }

            sqlParser.nextToken();
            // The second argument is any column expression and must be followed by ')'.
            params.add(ColumnParser.parseColumn(sqlParser, new ParseContext(getInstance())));
            sqlToken = sqlParser.currentToken();
            if (sqlToken.type != SqlTokenType.Close) {
                sqlParser.reset(backtrack);
                return null;
            }
            /*
             * Eat the ')'
             */
            sqlParser.nextToken();
            // The function is named by the POSITION token's original text.
            return new UnaryExpression(original, params);
        }
        return null;
    }

    /**
     * Looks for MySQL specific statements and delegates handling of them
     * to their context classes.
     * 
     * @exception Exception if an error occurred.
     */
    @Override
    public ExpressionContext parseStatement(SqlParser sqlParser) throws Exception {
        // Returns null for statements that are not MySQL-specific, leaving them to the caller.
        ExpressionContext result = null;
        SqlToken sqlToken = sqlParser.currentToken();
        // Checked first, so any statement starting with "@", including "@@", goes to
        // VariableContext.
        if (sqlToken.text.startsWith("@")) {
            result = new VariableContext(sqlParser, this);
        } else if (sqlToken.is("SHOW")) {
            result = new ShowContext(sqlParser, this);
        } else if (sqlToken.is("DESCRIBE") || sqlToken.is("DESC") || sqlToken.is("EXPLAIN")) {
            result = new DescribeContext(sqlParser, this);
        } else if (sqlToken.is("SET")) {
            result = new SetContext(sqlParser, this);
        } else if (sqlToken.is("USE")) {
            result = new UseContext(sqlParser, this);
        } else if (sqlToken.is("HELP")) {
            result = new HelpContext(sqlParser, this);
        } else if (sqlToken.is("CREATE")) {
            // Peeks one token past CREATE, then rewinds and consumes CREATE again, so the context
            // starts right after the keyword. Other CREATE forms are rewound and return null.
            int position = sqlParser.mark();
            sqlParser.nextToken();
            sqlToken = sqlParser.currentToken();
            if (sqlToken.is("USER")) {
                sqlParser.reset(position);
                sqlParser.expect("CREATE");
                result = new CreateUserContext(sqlParser);
            } else if (sqlToken.is("DATABASE")) {
                sqlParser.reset(position);
                sqlParser.expect("CREATE");
                result = new CreateDatabaseContext(sqlParser);
            } else {
                sqlParser.reset(position);
            }
        } else if (sqlToken.is("DROP")) {
            // Same look-ahead as CREATE, limited to DATABASE and USER.
            int position = sqlParser.mark();
            sqlParser.nextToken();
            sqlToken = sqlParser.currentToken();
            if (sqlToken.is("DATABASE") || sqlToken.is("USER")) {
                sqlParser.reset(position);
                sqlParser.expect("DROP");
                result = new DropContext(sqlParser);
            } else {
                sqlParser.reset(position);
            }
        } else if (sqlToken.is("ALTER")) {
            int position = sqlParser.mark();
            sqlParser.nextToken();
            sqlToken = sqlParser.currentToken();
            if (sqlToken.is("DATABASE") || sqlToken.is("USER")) {
                sqlParser.reset(position);
                sqlParser.expect("ALTER");
                result = new AlterContext(sqlParser);
            } else {
                sqlParser.reset(position);
            }
        } else if (sqlToken.is("GRANT")) {
            sqlParser.nextToken();
            result = new GrantContext(sqlParser);
        } else if (sqlToken.is("REVOKE")) {
            sqlParser.nextToken();
            result = new RevokeContext(sqlParser);
        } else if (isBangComment(sqlToken)) {
            result = new CommentContext(sqlToken.text);
        } else if (sqlToken.is("LOCK") || sqlToken.is("COMMIT")
                || sqlToken.is("ROLLBACK") || sqlToken.is("UNLOCK") || sqlToken.is("BEGIN") || sqlToken.is("END")) {
            sqlParser.nextToken();
            result = new TransactionContext(sqlParser, this);
        } else if (sqlToken.matches("START")) {
            // Skips two tokens: START and the word after it.
            sqlParser.nextToken();
            sqlParser.nextToken();
            result = new TransactionContext(sqlParser, this);
        } else if (sqlToken.is("UPDATE")) {
            result = new UpdateContext(sqlParser, this);
            // The context has parsed the statement by now; a LIMIT left at the current token is
            // rejected.
            if (sqlParser.currentToken().is("LIMIT")) {
                throw ErrorUtils.wrap(new ParseException(MessageFormatter.format("The LIMIT clause for UPDATE is not supported.")));
            }
        } else if (sqlToken.is("DELETE")) {
            result = new DeleteContext(sqlParser, this);
            if (sqlParser.currentToken().is("LIMIT")) {
                throw ErrorUtils.wrap(new ParseException(MessageFormatter.format("The LIMIT clause for DELETE is not supported.")));
            }
        }
        return result;
    }

    /**
     * Builds the statements for the CREATE DATABASE, CREATE USER and ALTER
     * contexts; all others are left to the base dialect.
     */
    @Override
    public String render(ExpressionContext context) throws Exception {
        // Only these three contexts are rendered here.
        if (context instanceof CreateDatabaseContext) {
            CreateDatabaseBuilder creator = new CreateDatabaseBuilder();
            creator.load(context);
            return creator.build();
        } else if (context instanceof CreateUserContext) {
            CreateUserBuilder creator = new CreateUserBuilder();
            creator.load(context);
            return creator.build();
        } else if (context instanceof AlterContext) {
            AlterBuilder creator = new AlterBuilder();
            creator.load(context);
            return creator.build();
        } else {
            return super.render(context);
        }
    }

    private boolean isBangComment(SqlToken token) {
        return token.type == SqlTokenType.Comment && token.text.startsWith("!");
    }
}
