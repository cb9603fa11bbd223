package IxviNo;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

class ExprFunctionTransformerTest {
    private final BaseDialect dialect = new BaseDialect();

    private static ColumnList<Expression> args(Expression... items) {
        ColumnList<Expression> list = new ColumnList<Expression>();
        for (Expression e : items) {
            list.add(e);
        }
        return list;
    }

    @Test
    void binaryExpressionsBecomeExprCalls() throws Exception {
        // a + b * c AS total, EXPR(x - 1), ROUND(p / q), name
        BinaryExpression sum = new BinaryExpression(new ColumnRef("a"), "+",
                new BinaryExpression(new ColumnRef("b"), "*", new ColumnRef("c")));
        UnaryExpression expr = new UnaryExpression("EXPR", args(
                new BinaryExpression(new ColumnRef("x"), "-", new ColumnDefault(DataType.NUMBER, "1"))));
        expr.setAlias("d");
        ColumnList<Column> select = new ColumnList<Column>();
        select.add(new ExpressionColumn(sum, "total"));
        select.add(expr);
        select.add(new UnaryExpression("ROUND", args(new BinaryExpression(new ColumnRef("p"), "/", new ColumnRef("q")))));
        select.add(new ExpressionColumn(sum, null));
        Column name = new ColumnRef("name");
        select.add(name);

        ColumnList<Column> out = new ExprFunctionTransformer().transform(select);
        assertEquals("EXPR('+', \"a\", EXPR('*', \"b\", \"c\"))", dialect.formatExpression(out.get(0)));
        assertEquals("total", out.get(0).getAlias());
        assertEquals("EXPR('-', \"x\", 1)", dialect.formatExpression(out.get(1)));
        assertEquals("d", out.get(1).getAlias());
        assertEquals("ROUND(EXPR('/', \"p\", \"q\"))", dialect.formatExpression(out.get(2)));
        assertNull(out.get(3).getAlias());
        assertSame(name, out.get(4));
    }
}
