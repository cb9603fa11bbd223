/*
 * Turns the tokens of an SQL statement into table names, column references, select-list columns
 * and table constraints, reading them one by one through the parser's peek and next. Name parts go
 * through the dialect's formatting, and constraint column names through the helper. parseColumnRef
 * and parseQualifiedName build on parseTableName, and parseColumn and the CHECK branch of
 * parseConstraint take their text from the statement between two parser positions.
 */
package IxviNo;

/**
 * Reads names, columns and constraints from an SQL statement.
 */
public class ColumnParser {
    /**
     * Reads [catalog.][schema.]name; the name is empty when the statement has ended.
     */
    public static SelectQuery parseTableName(SqlParser parser, BaseDialect dialect) throws Exception {
        ColumnList<String> parts = new ColumnList<String>();
        if (parser.isEnd()) {
            return new SelectQuery(null, null, "");
        }
        parts.add(namePart(parser, dialect));
        while (parser.peek().is(".")) {
            parser.next();
            parts.add(namePart(parser, dialect));
        }
        if (parts.size() > 3) {
            throw parser.error("Too many parts in the name '" + String.join(".", parts) + "'.");
        }
        // Missing leading parts become null, so "s.t" gives [null, "s", "t"]: no catalog, schema
        // "s", name "t".
        while (parts.size() < 3) {
            parts.add(0, null);
        }
        return new SelectQuery(parts.get(0), parts.get(1), parts.get(2));
    }

    private static String namePart(SqlParser parser, BaseDialect dialect) throws Exception {
        SqlToken token = parser.next();
        if (token.type != SqlTokenType.Identifier) {
            throw parser.error("Expected a name but found '" + token.text + "'.");
        }
        return dialect.formatObjectName(token);
    }

    /**
     * Reads [table.]column.
     */
    public static ColumnRef parseColumnRef(SqlParser parser, BaseDialect dialect) throws Exception {
        SelectQuery name = parseTableName(parser, dialect);
        // The parts shift one place left: in "s.t.c", schema "t" becomes the table name and
        // catalog "s" its schema. A bare "c" has no table.
        SelectQuery table = name.getSchema() == null ? null : new SelectQuery(null, name.getCatalog(), name.getSchema());
        return new ColumnRef(table, name.getName());
    }

    /**
     * Reads one select-list column: an expression with an optional [AS] alias.
     */
    public static Column parseColumn(SqlParser parser, ParseContext context) throws Exception {
        int start = parser.getPosition();
        Expression expr = BaseDialect.parseExpression(parser, context);
        // Only a binary expression is wrapped as a column, so that it can take an alias and text
        // like any other column.
        if (expr instanceof BinaryExpression) {
            expr = new ExpressionColumn(expr, null);
        }
        if (!(expr instanceof Column)) {
            throw parser.error("Expected a column but found '" + parser.peek().text + "'.");
        }
        Column column = (Column) expr;
        SqlToken token = parser.peek();
        if (token.is("AS")) {
            parser.next();
            column.setAlias(context.getDialect().normalizeIdentifier(parser.next()));
        } else if (token.type == SqlTokenType.Identifier && !isClause(token)) {
            column.setAlias(context.getDialect().normalizeIdentifier(parser.next()));
        }
        // The text runs from the expression's start past any alias, so "price * 2 AS total" keeps
        // all of it.
        column.setText(parser.getCommandText().substring(start, parser.getPosition()).trim());
        return column;
    }

    static boolean isClause(SqlToken token) {
        for (String word : new String[] {"FROM", "WHERE", "GROUP", "HAVING", "ORDER", "UNION", "INTO", "ON", "JOIN"}) {
            if (token.is(word)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Reads columns separated by commas.
     */
    public static ColumnList<Column> parseColumnList(SqlParser parser, ParseContext context) throws Exception {
        ColumnList<Column> columns = new ColumnList<Column>();
        columns.add(parseColumn(parser, context));
        while (parser.peek().is(",")) {
            parser.next();
            columns.add(parseColumn(parser, context));
        }
        return columns;
    }

    /**
     * Reads PRIMARY KEY (columns), UNIQUE (columns) or CHECK (condition).
     */
    public static ConstraintDef parseConstraint(SqlParser parser, ConstraintHelper helper) throws Exception {
        SqlToken token = parser.next();
        if (token.is("PRIMARY") || token.is("UNIQUE")) {
            // PRIMARY must be followed by KEY, while UNIQUE takes KEY only when it comes next.
            if (token.is("PRIMARY") || parser.peek().is("KEY")) {
                parser.expect("KEY");
            }
            String kind = token.is("PRIMARY") ? "PRIMARY KEY" : "UNIQUE";
            ColumnList<String> columns = new ColumnList<String>();
            parser.expect("(");
            do {
                columns.add(helper.identifier(parser.next()));
            } while (parser.peek().is(",") && parser.next() != null);
            parser.expect(")");
            return new ConstraintDef(kind, columns, null);
        }
        if (token.is("CHECK")) {
            parser.expect("(");
            int start = parser.getPosition();
            // Depth counts open parentheses: in "CHECK (a > (b + 1))" it goes 1, 2, 1, then 0 at
            // the last ')'. The loop stops there without consuming it, so the condition is "a > (b
            // + 1)".
            int depth = 1;
            while (true) {
                SqlToken t = parser.peek();
                if (t.is("(")) {
                    depth++;
                } else if (t.is(")") && --depth == 0) {
                    break;
                }
                parser.next();
            }
            String condition = parser.getCommandText().substring(start, parser.getPosition()).trim();
            // Consumes the closing parenthesis that the loop stopped at.
            parser.next();
            return new ConstraintDef("CHECK", null, condition);
        }
        throw parser.error("Expected PRIMARY KEY, UNIQUE or CHECK but found '" + token.text + "'.");
    }

    /**
     * Reads a procedure's [catalog.][schema.]name and the '(' that opens its arguments, if any.
     */
    public static SelectQuery parseQualifiedName(SqlParser parser, BaseDialect dialect) throws Exception {
        SelectQuery name = parseTableName(parser, dialect);
        // The opening parenthesis is optional, so a name with no argument list is read the same
        // way.
        if (parser.peek().type == SqlTokenType.Open) {
            parser.next();
        }
        return name;
    }

    /**
     * Reads an expression in a statement's context; a parameter (?, @x, :x) is a named
     * constant without a value.
     */
    public static Expression parseExpression(SqlParser parser, ExpressionContext context) throws Exception {
        return BaseDialect.parseExpression(parser, context::getDialect);
    }
}
