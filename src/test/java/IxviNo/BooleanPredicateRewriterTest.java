/*
 * Tests that BooleanPredicateRewriter turns bare column operands of AND and NOT into IS TRUE
 * comparisons, building a new node only where something changes. A tree with no such operand, or a
 * single comparison, comes back as the same object.
 */
package IxviNo;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

class BooleanPredicateRewriterTest {
    private final BooleanPredicateRewriter rewriter = new BooleanPredicateRewriter();

    /**
     * Builds Amount > n. A comparison is already a condition, so the rewriter leaves it in place.
     */
    private static ComparisonCondition amountOver(int n) {
        return new ComparisonCondition(new ComparisonCriteria(new ColumnRef("Amount"), ComparisonOperator.BIGGER,
                new ColumnDefault(DataType.NUMBER, "" + n)), null, null, false);
    }

    @Test
    void operandsThatAreNoConditionsBecomeIsTrue() throws Exception {
        Condition in = new LogicalCondition(amountOver(5), LogicalOperator.And, new ColumnRef("Active"));
        LogicalCondition out = (LogicalCondition) rewriter.rewrite(in);
        // The And node is rebuilt because its right side changes, but the left comparison object
        // is reused.
        assertNotSame(in, out);
        assertEquals(LogicalOperator.And, out.getOperator());
        assertSame(((LogicalCondition) in).getLeft(), out.getLeft());
        ComparisonCondition isTrue = (ComparisonCondition) out.getRight();
        assertEquals("\"Active\" IS TRUE", ExpressionConverter.getInstance().convert(isTrue.getCriteria()));
        // Binding lets the new comparison be evaluated, and a row with Active = true gives TRUE.
        isTrue.bind(new EvaluationContext(new BaseDialect(), new QueryStatistics(), false));
        assertEquals(BooleanValue.TRUE, isTrue.getValue(java.util.Collections.singletonMap("Active", true)));

        // Under NOT the bare column is rewritten too, into an IS comparison.
        NotCondition not = (NotCondition) rewriter.rewrite(new NotCondition(new ColumnRef("Active")));
        assertEquals(ComparisonOperator.IS, ((ComparisonCondition) not.getOperand()).getOperator());
    }

    @Test
    void unchangedTreeIsReturnedAsItCame() throws Exception {
        Condition tree = new LogicalCondition(amountOver(1), LogicalOperator.Or,
                new NotCondition(new LogicalCondition(amountOver(2), LogicalOperator.And, amountOver(3))));
        // assertSame shows that nested Or, Not and And nodes holding only comparisons are not
        // copied.
        assertSame(tree, rewriter.rewrite(tree));
        ComparisonCondition leaf = amountOver(4);
        assertSame(leaf, rewriter.rewrite(leaf));
    }
}
