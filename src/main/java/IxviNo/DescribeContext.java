package IxviNo;

/**
 * DESCRIBE | DESC | EXPLAIN table [column | 'pattern'], or EXPLAIN statement, read in the MySQL
 * dialect.
 */
public class DescribeContext extends ExpressionContext {
    private SelectQuery table;
    private String column;
    private String statement;

    public DescribeContext(SqlParser parser, BaseDialect dialect) throws Exception {
        super(dialect);
        int start = parser.mark();
        parser.nextToken();
        SqlToken token = parser.currentToken();
        if (token.is("SELECT") || token.is("INSERT") || token.is("UPDATE") || token.is("DELETE")
                || token.is("REPLACE") || token.is("WITH")) {
            statement = parser.readUntil();
        } else {
            table = ColumnParser.parseTableName(parser, dialect);
            token = parser.currentToken();
            if (token.type == SqlTokenType.Identifier || token.type == SqlTokenType.Str) {
                column = parser.nextToken().text;
            }
        }
        text = parser.textFrom(start);
    }

    /**
     * The table described, or null when a statement is explained.
     */
    public SelectQuery getTable() {
        return table;
    }

    /**
     * The column or column pattern described, or null for all.
     */
    public String getColumn() {
        return column;
    }

    /**
     * The statement explained, as written, or null.
     */
    public String getStatement() {
        return statement;
    }
}
