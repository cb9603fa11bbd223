/*
 * Tests of AggregateExpression that build an aggregate from a parsed SQL call, feed it rows one at
 * a time with evaluate or update, and read the total from evaluateFinal. The helper prepared does
 * the setup, and over runs a list of values through it as column x. The cases check each
 * function's result, nulls and empty input, the star argument, and the row limit.
 */
package IxviNo;

import static org.junit.jupiter.api.Assertions.*;

import java.math.BigDecimal;

import org.junit.jupiter.api.Test;

class AggregateExpressionTest {
    // The aggregate of the SQL call (such as SUM(x)) over rows holding x.
    private static AggregateExpression prepared(String call) throws Exception {
        // The call is parsed in a BaseDialect context and cast to UnaryExpression, so only calls
        // that parse to one are accepted. Its first argument becomes the aggregate's child through
        // replaceChild, and prepare runs after that.
        UnaryExpression function = (UnaryExpression) BaseDialect.parseExpression(new SqlParser(call),
                new ParseContext(new BaseDialect()));
        AggregateExpression aggregate = new AggregateExpression(function, null);
        aggregate.replaceChild(null, function.getArguments().get(0));
        aggregate.prepare(null);
        return aggregate;
    }

    /**
     * Each value goes into a fresh Tuple holding only x. evaluateFinal gets the last such row, or
     * an empty Tuple when no value is given, so over("COUNT(x)") traces the no-row case.
     */
    private static Object over(String call, Object... values) throws Exception {
        AggregateExpression aggregate = prepared(call);
        Tuple row = new Tuple();
        for (Object value : values) {
            row = new Tuple().set("x", value);
            aggregate.evaluate(row);
        }
        return aggregate.evaluateFinal(row).getObject();
    }

    @Test
    void sumsRowsAndDescribesItsColumn() throws Exception {
        AggregateExpression sum = prepared("SUM(amount) ");
        // evaluate returns the running total after each row, so the first row already gives 3L.
        // The string "4" is then taken as a number, giving 7L at the end.
        assertEquals(3L, sum.evaluate(new Tuple().set("amount", 3)).getObject());
        sum.evaluate(new Tuple().set("amount", "4"));
        assertEquals(7L, sum.evaluateFinal(new Tuple()).getObject());
        assertTrue(sum.isSum());
        // The first argument of getColumnInfo comes back as info.index (2); the second is not
        // checked here.
        ColumnInfo info = sum.getColumnInfo(2, 0);
        assertEquals("SUM", info.label);
        assertEquals(java.sql.Types.NUMERIC, info.type);
        assertEquals(2, info.index);
    }

    @Test
    void evaluatorsGiveTheirResults() throws Exception {
        // COUNT skips only the null, so 1 and "a" count, giving 2.
        assertEquals(2L, over("COUNT(x)", 1, null, "a"));
        assertEquals(6L, over("SUM(x)", 1, 2, null, 3));
        // One decimal string makes SUM give a BigDecimal: 1 + 2.5 = 3.5. Whole numbers stay Long,
        // as in 6L above.
        assertEquals(new BigDecimal("3.5"), over("SUM(x)", 1, "2.5"));
        assertEquals(2.5, over("AVG(x)", 1, 2, 3, 4, null));
        assertEquals(2, over("MIN(x)", 10, 2, null, 9));
        assertEquals(10, over("MAX(x)", 10, 2, 9));
        assertEquals("pear", over("MAX(x)", "apple", "pear", "fig"));
        // Values 1 to 5 have mean 3 and squared deviations 4+1+0+1+4 = 10. Then 10 / (5 - 1) =
        // 2.5, the sample variance, and STDDEV is its square root.
        assertEquals(2.5, over("VARIANCE(x)", 1, 2, 3, 4, 5));
        assertEquals(Math.sqrt(2.5), (Double) over("STDDEV(x)", 1, 2, 3, 4, 5), 1e-12);
        assertEquals("a", over("FIRST(x)", null, "a", "b"));
        assertEquals("b", over("LAST(x)", "a", "b", null));
        assertEquals("ab", over("CONCAT(x)", "a", null, "b"));
        // GROUP_CONCAT joins with commas and turns the number 1 into text, while CONCAT above
        // joins with nothing and leaves out the null.
        assertEquals("a,1,b", over("GROUP_CONCAT(x)", "a", 1, "b"));
        assertEquals(null, over("UPPER(x)", "a", null));
    }

    @Test
    void emptyInputGivesNullButCountsZero() throws Exception {
        // COUNT gives 0 both for no rows and for rows of nulls, while each other function in the
        // list gives null in both cases.
        assertEquals(0L, over("COUNT(x)"));
        assertEquals(0L, over("COUNT(x)", (Object) null));
        for (String name : new String[] {"SUM", "AVG", "MIN", "MAX", "FIRST", "LAST", "CONCAT", "GROUP_CONCAT"}) {
            assertNull(over(name + "(x)"), name);
            assertNull(over(name + "(x)", null, null), name);
        }
        // A sample deviation needs at least two values, so one value gives null, and VARIANCE of
        // none is null too.
        assertNull(over("STDDEV(x)", 1), "one value has no sample deviation");
        assertNull(over("VARIANCE(x)"));
    }

    @Test
    void starIsAllowedOnlyInCount() throws Exception {
        // With * the aggregate is not constant and counts every row, even an empty Tuple and one
        // whose x is null, so two rows give 2L.
        AggregateExpression count = prepared("COUNT(*)");
        assertFalse(count.isConstant());
        count.evaluate(new Tuple());
        count.evaluate(new Tuple().set("x", null));
        assertEquals(2L, count.evaluateFinal(new Tuple()).getObject());

        // The lower-case sum(*) is reported as SUM, and the ProviderException wraps a
        // ParseException carrying the code.
        ProviderException e = assertThrows(ProviderException.class, () -> prepared("sum(*)"));
        assertEquals("Aggregate function SUM cannot contain '*' argument", e.getMessage());
        assertEquals("393217", ((ParseException) e.getCause()).getCode());
    }

    @Test
    void updateTakesRowsUpToTheLimitAndGivesThemBack() throws Exception {
        AggregateExpression sum = prepared("SUM(x)");
        // With limit 2 only the first two updates count, so 1 + 2 = 3 and the third row is left
        // out. update with true then takes back the row with x = 1, leaving 2.
        sum.setLimit(2);
        for (int i = 1; i <= 3; i++) {
            sum.update(new Tuple().set("x", i), false);
        }
        assertEquals(3L, sum.evaluateFinal(new Tuple()).getObject());
        sum.update(new Tuple().set("x", 1), true);
        assertEquals(2L, sum.evaluateFinal(new Tuple()).getObject());
    }
}
