/*
 * Parses SELECT column lists with SqlParser and ColumnParser, rewrites them with
 * ExprFunctionTransformer, and checks the result through BaseDialect.formatExpression. Each binary
 * operator becomes an EXPR call with the quoted operator first and both operands after. The calls
 * nest to follow precedence and left-to-right grouping, while aliases and columns without
 * operators are kept.
 */
package IxviNo;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

class ExprFunctionTransformerTest {
    private final BaseDialect dialect = new BaseDialect();

    @Test
    void binaryExpressionsBecomeExprCalls() throws Exception {
        SqlParser parser = new SqlParser("SELECT Price * Qty AS Total, (Price - Discount) / Qty, a + b * c total, "
                + "10 - 4 - 1, EXPR(x - 1) AS d, ROUND(p / q), name FROM Items");
        parser.expect("SELECT");
        ColumnList<Column> select = ColumnParser.parseColumnList(parser, new ParseContext(dialect));
        // parseColumnList stops at FROM without consuming it.
        assertTrue(parser.peek().is("FROM"));

        ColumnList<Column> out = new ExprFunctionTransformer().transform(select);
        assertEquals("EXPR('*', \"Price\", \"Qty\")", dialect.formatExpression(out.get(0)));
        assertEquals("Total", out.get(0).getAlias());
        assertEquals("EXPR('/', EXPR('-', \"Price\", \"Discount\"), \"Qty\")", dialect.formatExpression(out.get(1)));
        assertNull(out.get(1).getAlias());
        // In a + b * c the multiplication nests inside the addition, and the alias "total", given
        // without AS, is kept.
        assertEquals("EXPR('+', \"a\", EXPR('*', \"b\", \"c\"))", dialect.formatExpression(out.get(2)));
        assertEquals("total", out.get(2).getAlias());
        // 10 - 4 - 1 groups from the left: the inner EXPR covers 10 - 4, and 1 is subtracted from
        // that.
        assertEquals("EXPR('-', EXPR('-', 10, 4), 1)", dialect.formatExpression(out.get(3)));
        // An existing EXPR call is not wrapped again: EXPR(x - 1) gives a single EXPR('-', "x",
        // 1).
        assertEquals("EXPR('-', \"x\", 1)", dialect.formatExpression(out.get(4)));
        assertEquals("d", out.get(4).getAlias());
        // Arguments of other functions are rewritten in place, so ROUND keeps its name around the
        // new EXPR.
        assertEquals("ROUND(EXPR('/', \"p\", \"q\"))", dialect.formatExpression(out.get(5)));
        // A plain column with no operator comes back as the same object.
        assertSame(select.get(6), out.get(6));
    }

    @Test
    void aKeywordFunctionKeepsItsKeywordAndOperand() throws Exception {
        ColumnList<Column> select = ColumnParser.parseColumnList(new SqlParser("a || b"), new ParseContext(dialect));
        ColumnDefault operand = new ColumnDefault(DataType.STRING, "x");
        ColumnList<Expression> args = new ColumnList<Expression>();
        args.add(((ExpressionColumn) select.get(0)).getExpression());
        // Wrapping the parsed a || b in a POSITION function with keyword IN checks that the
        // function's operator, operand and alias survive while only its arguments are rewritten.
        select.set(0, new FunctionExpression("POSITION", "p", "IN", true, operand, args));
        FunctionExpression out = (FunctionExpression) new ExprFunctionTransformer().transform(select).get(0);
        assertEquals("IN", out.getOperator());
        assertSame(operand, out.getOperand());
        assertEquals("p", out.getAlias());
        assertEquals("POSITION(EXPR('||', \"a\", \"b\"))", dialect.formatExpression(out));
    }
}
