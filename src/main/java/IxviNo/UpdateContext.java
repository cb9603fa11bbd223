package IxviNo;

/**
 * UPDATE [LOW_PRIORITY] [IGNORE] table [[AS] alias] SET column = value [, ...] [WHERE condition]
 * [ORDER BY ordering], read in the MySQL dialect; it stops before LIMIT. Values, the condition
 * and the ordering are kept as written.
 */
public class UpdateContext extends ExpressionContext {
    private final SelectQuery table;
    private final ColumnList<ColumnRef> columns = new ColumnList<ColumnRef>();
    private final ColumnList<String> values = new ColumnList<String>();
    private final String where;
    private final String orderBy;

    public UpdateContext(SqlParser parser, BaseDialect dialect) throws Exception {
        super(dialect);
        int start = parser.mark();
        parser.expect("UPDATE");
        while (parser.currentToken().is("LOW_PRIORITY") || parser.currentToken().is("IGNORE")) {
            parser.nextToken();
        }
        table = DeleteContext.readTable(parser, dialect, "SET");
        parser.expect("SET");
        do {
            columns.add(ColumnParser.parseColumnRef(parser, dialect));
            parser.expect("=");
            values.add(parser.readUntil(",", "WHERE", "ORDER", "LIMIT"));
        } while (parser.currentToken().is(",") && parser.nextToken() != null);
        where = DeleteContext.readClause(parser, "WHERE", "ORDER", "LIMIT");
        orderBy = DeleteContext.readClause(parser, "ORDER", "LIMIT");
        text = parser.textFrom(start);
    }

    /**
     * The table with its alias.
     */
    public SelectQuery getTable() {
        return table;
    }

    public ColumnList<ColumnRef> getColumns() {
        return columns;
    }

    /**
     * The value of each column, as written.
     */
    public ColumnList<String> getValues() {
        return values;
    }

    public String getWhere() {
        return where;
    }

    public String getOrderBy() {
        return orderBy;
    }
}
