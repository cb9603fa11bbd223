package IxviNo;

/**
 * Writes an expression as SQL text for a dialect, quoting names with its quoter.
 */
public class ExpressionConverter {
    private final BaseDialect dialect;
    private Quoter quoter;

    private ExpressionConverter(BaseDialect dialect) {
        this.dialect = dialect;
        this.quoter = dialect.getQuoter();
    }

    public static ExpressionConverter create(BaseDialect dialect) {
        return new ExpressionConverter(dialect);
    }

    public void setQuoter(Quoter quoter) {
        this.quoter = quoter;
    }

    public String convert(Expression expr) throws Exception {
        if (expr instanceof ColumnDefault) {
            Literal literal = ((ColumnDefault) expr).getLiteral();
            return literal == null ? "NULL" : literal.toSql();
        }
        if (expr instanceof ColumnRef) {
            ColumnRef ref = (ColumnRef) expr;
            String table = ref.getTable() == null ? "" : dialect.formatTableName(ref.getTable()) + ".";
            return table + (expr instanceof TableColumn ? "*" : quote(ref.getName()));
        }
        if (expr instanceof UnaryExpression) {
            return SqlTypes.formatUnary((UnaryExpression) expr, this);
        }
        throw new SqlException("ExpressionConverter", "Cannot write the expression " + expr + ".");
    }

    /**
     * An argument of an expression, written by the dialect.
     */
    String argument(Expression expr) throws Exception {
        return dialect.formatExpression(expr);
    }

    private String quote(String name) throws Exception {
        return quoter.quote(dialect.escapeQuotes(name, quoter.open, quoter.close));
    }
}
