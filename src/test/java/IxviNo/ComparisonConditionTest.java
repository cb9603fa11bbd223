/*
 * Tests ComparisonCondition in two uses: getValue judges one row in three-valued logic, and
 * buildResult turns the condition into criteria text for a query, split into pieces and sometimes
 * with propagation text. Each condition is bound to one EvaluationContext over a BaseDialect. Its
 * QueryStatistics carry the per-query IN settings and the propagation switch that buildResult
 * reads.
 */
package IxviNo;

import static IxviNo.BooleanValue.*;
import static IxviNo.ComparisonOperator.BIGGER;
import static IxviNo.ComparisonOperator.BIGGER_EQUAL;
import static IxviNo.ComparisonOperator.CONTAINS;
import static IxviNo.ComparisonOperator.DISTINCT_FROM;
import static IxviNo.ComparisonOperator.EQUAL;
import static IxviNo.ComparisonOperator.IN;
import static IxviNo.ComparisonOperator.IS;
import static IxviNo.ComparisonOperator.IS_NOT;
import static IxviNo.ComparisonOperator.LIKE;
import static IxviNo.ComparisonOperator.NOT_EQUAL;
import static IxviNo.ComparisonOperator.NOT_IN;
import static IxviNo.ComparisonOperator.SMALLER_EQUAL;
import static org.junit.jupiter.api.Assertions.*;

import java.sql.Date;
import java.sql.Timestamp;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import org.junit.jupiter.api.Test;

class ComparisonConditionTest {
    /**
     * Shared with env, so settings put on stats for query are seen by conditions bound to env.
     * JUnit creates these fields anew for each test method by default.
     */
    private final QueryStatistics stats = new QueryStatistics();
    private final EvaluationContext env = new EvaluationContext(new BaseDialect(), stats, true);
    private final SelectQuery query = new SelectQuery(null, null, "Invoices");
    /**
     * A NULL literal, used in the IS, DISTINCT FROM and IN null checks.
     */
    private final ColumnDefault nul = new ColumnDefault(DataType.NULL, null);

    private static ColumnDefault num(String n) {
        return new ColumnDefault(DataType.NUMBER, n);
    }

    private static ColumnDefault str(String s) {
        return new ColumnDefault(DataType.STRING, s);
    }

    /**
     * Conditions are bound before getValue or buildResult is called. The last constructor argument
     * is false here; one case sets it true so that a parameter without a value gives UNKNOWN.
     */
    private ComparisonCondition bound(Expression left, ComparisonOperator op, Expression right) throws Exception {
        ComparisonCondition c = new ComparisonCondition(new ComparisonCriteria(left, op, right), null, null, false);
        c.bind(env);
        return c;
    }

    /**
     * Rows are plain maps from column name to value. "amount" matches the column Amount in the
     * first test, so names are matched regardless of case.
     */
    private static Map<String, Object> row(String name, Object value) {
        Map<String, Object> row = new HashMap<String, Object>();
        row.put(name, value);
        return row;
    }

    private Value eval(ComparisonOperator op, Expression right, Object x) throws Exception {
        return bound(new ColumnRef("x"), op, right).getValue(row("x", x));
    }

    /**
     * Builds x LIKE pattern with optional ESCAPE text; a null pattern becomes the NULL literal.
     */
    private Value like(String pattern, String escape, Object x) throws Exception {
        ComparisonCondition c = new ComparisonCondition(new ComparisonCriteria(new ColumnRef("x"), LIKE,
                pattern == null ? nul : str(pattern), escape == null ? null : str(escape), null), null, null, false);
        c.bind(env);
        return c.getValue(row("x", x));
    }

    @Test
    void filtersRowsAndBuildsCriteriaForTheQuery() throws Exception {
        // 100 > 100 is FALSE, while 150 > 100 is TRUE.
        ComparisonCondition c = bound(new ColumnRef("Amount"), BIGGER, num("100"));
        assertEquals(FALSE, c.getValue(row("amount", 100)));
        assertEquals(TRUE, c.getValue(row("amount", 150)));

        // InCriterionInfo(2, true) splits an IN list of three values into pieces of at most two,
        // (1, 2) and (3). With propagation on, the first piece also gets its values as OR'd
        // equalities.
        stats.setInCriterionInfo(query, new InCriterionInfo(2, true));
        stats.enablePropagation(query);
        c = bound(new ColumnRef("Id"), IN, new ExpressionList(new Expression[] {num("1"), num("2"), num("3")}));
        CriteriaResult r = c.buildResult(false, query, null, null, env, false, null);
        assertTrue(r.isMultiple());
        assertEquals("\"Id\" IN (1, 2)", r.getInfos().get(0).getCriteria());
        assertEquals("\"Id\" IN (3)", r.getInfos().get(1).getCriteria());
        assertEquals("\"Id\" = 1 OR \"Id\" = 2", r.getInfos().get(0).getPropagation().getText());
    }

    @Test
    void comparesNumbersTextAndDates() throws Exception {
        // The number 10 against the string "9" compares as numbers, so 10 > 9 holds, whereas as
        // text "10" would sort before "9". Likewise 2.50 equals 2.5.
        assertEquals(TRUE, eval(BIGGER, str("9"), 10));
        assertEquals(TRUE, eval(SMALLER_EQUAL, num("2.50"), 2.5));
        // Text equality ignores case.
        assertEquals(TRUE, eval(EQUAL, str("ABC"), "abc"));
        // A date without a time equals "2024-03-01 18:00", so the day alone is compared. Against a
        // timestamp the time counts, and 10:00 is not at or after 18:00.
        assertEquals(TRUE, eval(EQUAL, str("2024-03-01 18:00"), Date.valueOf("2024-03-01")));
        assertEquals(FALSE, eval(BIGGER_EQUAL, str("2024-03-01 18:00"), Timestamp.valueOf("2024-03-01 10:00:00")));
        // CONTAINS finds part of the text regardless of case: "OICE" is in "Invoice 7".
        assertEquals(TRUE, eval(CONTAINS, str("OICE"), "Invoice 7"));
    }

    @Test
    void nullsGiveUnknownExceptForIsAndDistinct() throws Exception {
        // A null operand gives UNKNOWN for = and <>, while IS and DISTINCT FROM treat NULL as a
        // value: NULL IS NULL is TRUE and NULL is not distinct from NULL.
        assertEquals(UNKNOWN, eval(EQUAL, nul, null));
        assertEquals(UNKNOWN, eval(NOT_EQUAL, num("1"), null));
        assertEquals(TRUE, eval(IS, nul, null));
        assertEquals(FALSE, eval(IS_NOT, nul, null));
        assertEquals(FALSE, eval(DISTINCT_FROM, nul, null));
        assertEquals(TRUE, eval(DISTINCT_FROM, nul, 1));
        // a parameter given no value restricts nothing, unless NULL is allowed
        assertEquals(TRUE, eval(EQUAL, new ColumnDefault("@p"), 5));
        // With the last constructor argument true, the same missing parameter gives UNKNOWN
        // instead of TRUE.
        ComparisonCondition c = new ComparisonCondition(new ComparisonCriteria(new ColumnRef("x"), EQUAL, new ColumnDefault("@p")),
                null, null, true);
        c.bind(env);
        assertEquals(UNKNOWN, c.getValue(row("x", 5)));
    }

    @Test
    void likeWithEscapes() throws Exception {
        // Without ESCAPE, a backslash makes the next % literal, so "50%" matches and "500" does
        // not. With ESCAPE '!' the same holds for !_, and the match ignores case.
        assertEquals(TRUE, like("50\\%", null, "50%"));
        assertEquals(FALSE, like("50\\%", null, "500"));
        assertEquals(TRUE, like("a!_b%", "!", "A_B.c"));
        assertEquals(FALSE, like("a!_b%", "!", "axbc"));
        // The parentheses match themselves and [ab] matches one of a or b, so "(x)b" matches.
        assertEquals(TRUE, like("(x)[ab]", null, "(x)b"));
        // A null value or a null pattern gives UNKNOWN.
        assertEquals(UNKNOWN, like("a%", null, null));
        assertEquals(UNKNOWN, like(null, null, "a"));
    }

    @Test
    void inWithNulls() throws Exception {
        // Against a literal list holding NULL, 1 gives TRUE and 2 gives FALSE, so NOT IN gives
        // TRUE. A subquery with a null row gives UNKNOWN for 2, and a null x gives UNKNOWN either
        // way.
        ExpressionList items = new ExpressionList(new Expression[] {num("1"), nul});
        assertEquals(TRUE, eval(IN, items, 1));
        assertEquals(FALSE, eval(IN, items, 2));
        assertEquals(UNKNOWN, eval(IN, items, null));
        assertEquals(TRUE, eval(NOT_IN, items, 2));
        SubqueryExpression sub = new SubqueryExpression("SELECT y FROM t", Arrays.asList(new Object[] {1}, new Object[] {null}));
        assertEquals(TRUE, eval(IN, sub, 1));
        assertEquals(UNKNOWN, eval(IN, sub, 2));
    }

    @Test
    void buildResultSplitsSubstitutesAndPropagates() throws Exception {
        // The pair (a, b) IN a subquery with rows (1, 'p') and (3, 'q') gives one criteria piece
        // per row, each an AND of equalities. The first piece's criteria is in parentheses, while
        // the second piece's propagation text is not.
        stats.setInCriterionInfo(query, new InCriterionInfo(0, false));
        stats.enablePropagation(query);
        ComparisonCondition c = bound(new ExpressionList(new Expression[] {new ColumnRef("a"), new ColumnRef("b")}), IN,
                new SubqueryExpression("SELECT x, y FROM t", Arrays.asList(new Object[] {1, "p"}, new Object[] {3, "q"})));
        CriteriaResult r = c.buildResult(false, query, null, null, env, false, null);
        assertEquals("(\"a\" = 1 AND \"b\" = 'p')", r.getInfos().get(0).getCriteria());
        assertEquals("\"a\" = 3 AND \"b\" = 'q'", r.getInfos().get(1).getPropagation().getText());

        c = bound(new ColumnRef("a"), EQUAL, num("5"));
        // For a plain equality, propagation text comes with true as the first argument and is null
        // with false, unlike the IN cases above, where false still gave it.
        assertEquals("\"a\" = 5", c.buildResult(true, query, null, null, env, false, null).getInfos().get(0).getPropagation().getText());
        assertNull(c.buildResult(false, query, null, null, env, false, null).getInfos().get(0).getPropagation());

        // The outer query "o" supplies Id = 7. Passing outer to buildResult with true replaces the
        // reference o.Id by 7 and marks the criteria as evaluated.
        OuterReferences outer = new OuterReferences("o", row("Id", 7));
        env.setOuterReferences(outer);
        c = bound(new ColumnRef("CustomerId"), EQUAL, new ColumnRef(new SelectQuery(null, null, "o"), "Id"));
        CriteriaInfo info = c.buildResult(false, query, null, outer, env, true, null).getInfos().get(0);
        assertTrue(info.isEvaluated());
        assertEquals("\"CustomerId\" = 7", info.getCriteria());
    }

    @Test
    void nullOuterReferenceKeepsNullSafeComparison() throws Exception {
        // When the outer value is null, the criteria keeps IS DISTINCT FROM NULL, and its result
        // is not reported as FALSE.
        OuterReferences outer = new OuterReferences("o", row("Id", null));
        env.setOuterReferences(outer);
        ComparisonCondition c = bound(new ColumnRef("CustomerId"), DISTINCT_FROM, new ColumnRef(new SelectQuery(null, null, "o"), "Id"));
        CriteriaResult r = c.buildResult(false, query, null, outer, env, true, null);
        assertNotEquals(Boolean.FALSE, r.getInfos().get(0).getResult());
        assertEquals("\"CustomerId\" IS DISTINCT FROM NULL", r.getInfos().get(0).getCriteria());
    }
}
