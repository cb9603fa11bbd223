package IxviNo;

/**
 * A MySQL transaction or lock statement, read after its first word (after START TRANSACTION):
 * BEGIN / COMMIT / ROLLBACK [WORK] [TO [SAVEPOINT] name], START TRANSACTION, END,
 * LOCK TABLES name [[AS] alias] lock type [, ...], UNLOCK TABLES; the rest as options.
 */
public class TransactionContext extends ExpressionContext {
    private final String action;
    private String savepoint;
    private final ColumnList<SelectQuery> tables = new ColumnList<SelectQuery>();
    private final ColumnList<String> lockTypes = new ColumnList<String>();
    private final String options;

    public TransactionContext(SqlParser parser, BaseDialect dialect) throws Exception {
        super(dialect);
        int start = parser.mark();
        SqlToken first = parser.previousToken();
        action = first.is("TRANSACTION") ? "START TRANSACTION" : first.text.toUpperCase();
        if (action.equals("LOCK") || action.equals("UNLOCK")) {
            if (!parser.currentToken().is("TABLE")) {
                parser.expect("TABLES");
            } else {
                parser.nextToken();
            }
        } else if (parser.currentToken().is("WORK")) {
            parser.nextToken();
        }
        if (action.equals("LOCK")) {
            do {
                tables.add(DeleteContext.readTable(parser, dialect, "READ", "WRITE", "LOW_PRIORITY"));
                lockTypes.add(parser.readUntil(",").toUpperCase());
            } while (parser.currentToken().is(",") && parser.nextToken() != null);
        }
        if (action.equals("ROLLBACK") && parser.currentToken().is("TO")) {
            parser.nextToken();
            if (parser.currentToken().is("SAVEPOINT")) {
                parser.nextToken();
            }
            savepoint = dialect.normalizeIdentifier(parser.next());
        }
        options = parser.readUntil();
        text = ((action.equals("START TRANSACTION") ? action : first.text) + " " + parser.textFrom(start)).trim();
    }

    /**
     * BEGIN, START TRANSACTION, COMMIT, ROLLBACK, END, LOCK or UNLOCK.
     */
    public String getAction() {
        return action;
    }

    public String getSavepoint() {
        return savepoint;
    }

    /**
     * The tables that LOCK TABLES locks, with their aliases.
     */
    public ColumnList<SelectQuery> getTables() {
        return tables;
    }

    /**
     * The lock type of each table: READ, READ LOCAL, WRITE, LOW_PRIORITY WRITE.
     */
    public ColumnList<String> getLockTypes() {
        return lockTypes;
    }

    /**
     * What follows, as written (AND NO CHAIN, WITH CONSISTENT SNAPSHOT, READ ONLY, ...).
     */
    public String getOptions() {
        return options;
    }
}
