/*
 * Turns an expression tree into SQL text for one dialect. convert picks the form by type:
 * constants become their literal SQL, column references get an optional table prefix and a quoted
 * name, unary forms go to SqlTypes with this converter passed back, and criteria, lists and
 * subqueries go to convertCriteria, which recurses into convert. The quoter comes from the dialect
 * but setQuoter can replace it. On the shared INSTANCE, that change is seen by every caller.
 */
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
            // A constant with no literal is written as the keyword NULL.
            return literal == null ? "NULL" : literal.toSql();
        }
        if (expr instanceof ColumnRef) {
            ColumnRef ref = (ColumnRef) expr;
            // The table prefix is formatted by the dialect, not by this converter's quoter.
            String table = ref.getTable() == null ? "" : dialect.formatTableName(ref.getTable()) + ".";
            // A TableColumn stands for every column, so it becomes "t.*" and its own name is not
            // written.
            return table + (expr instanceof TableColumn ? "*" : quote(ref.getName()));
        }
        if (expr instanceof UnaryExpression) {
            return SqlTypes.formatUnary((UnaryExpression) expr, this);
        }
        // A null expression passes to convertCriteria and comes back as null.
        if (expr == null || expr instanceof Criteria || expr instanceof ExpressionList || expr instanceof SubqueryExpression) {
            return convertCriteria(expr);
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
        // Quote characters inside the name are escaped first, so they cannot end the quoted name
        // early.
        return quoter.quote(dialect.escapeQuotes(name, quoter.open, quoter.close));
    }

    private static final ExpressionConverter INSTANCE = new ExpressionConverter(new BaseDialect());

    /**
     * The converter of the base dialect.
     */
    public static ExpressionConverter getInstance() {
        return INSTANCE;
    }

    // Criteria, lists and subqueries; null for no criteria.
    private String convertCriteria(Expression expr) throws Exception {
        if (expr instanceof ComparisonCriteria) {
            ComparisonCriteria c = (ComparisonCriteria) expr;
            String sql = convert(c.getLeftExpression()) + " " + c.getOperator().getText() + " " + convert(c.getRightExpression());
            return c.getLikeEscape() == null ? sql : sql + " ESCAPE " + convert(c.getLikeEscape());
        } else if (expr instanceof CompoundCriteria) {
            CompoundCriteria c = (CompoundCriteria) expr;
            // Parentheses keep nesting intact: an AND inside an OR becomes "(a OR (b AND c))".
            return "(" + convert(c.getLeft()) + " " + c.getOperator().name().toUpperCase() + " " + convert(c.getRight()) + ")";
        } else if (expr instanceof ExpressionList) {
            StringBuilder sb = new StringBuilder("(");
            for (Expression item : ((ExpressionList) expr).getItems()) {
                // The builder holds only "(" until the first item, so a = 1, b = 2 gives "(1, 2)"
                // and an empty list gives "()".
                sb.append(sb.length() > 1 ? ", " : "").append(convert(item));
            }
            return sb.append(")").toString();
        } else if (expr instanceof SubqueryExpression) {
            // The subquery's text is inserted as it stands, without being converted.
            return "(" + ((SubqueryExpression) expr).getText() + ")";
        }
        return null;
    }
}
