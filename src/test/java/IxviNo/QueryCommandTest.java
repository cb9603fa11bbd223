/*
 * Checks that QueryCommand.buildPlan builds two plan levels from the parts given to define: an
 * inner plan holding the source, filter and scope, and an outer plan that takes it as input and
 * holds the outputs, ordering and session. assertSame shows that each part is passed on as the
 * same object, not as a copy.
 */
package IxviNo;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

class QueryCommandTest {
    @Test
    void buildsThePlanOnItsSourcePlan() throws Exception {
        Session session = new Session("s1");
        SelectQuery scope = new SelectQuery(null, null, "Accounts");
        QuerySource source = new QuerySource("Accounts");
        Expression filter = new UnaryExpression("EXPR", new ColumnList<Expression>());
        ColumnList<Expression> outputs = new ColumnList<Expression>();
        outputs.add(new ColumnRef("Name"));
        ColumnList<Expression> ordering = new ColumnList<Expression>();
        ordering.add(new ColumnRef("Balance"));
        QueryCommand command = new QueryCommand();
        command.define(session, scope, source, filter, outputs, ordering);

        QueryPlan plan = command.buildPlan();
        QueryPlan sourcePlan = plan.getInput();
        // The inner plan must be the very object kept in the command's sourcePlan field, and the
        // outer plan has no source of its own.
        assertSame(command.sourcePlan, sourcePlan);
        assertSame(source, sourcePlan.getSource());
        assertSame(filter, sourcePlan.getFilter());
        assertNull(sourcePlan.getOutputs());
        assertNull(sourcePlan.getInput());
        assertNull(plan.getSource());
        assertSame(outputs, plan.getOutputs());
        assertSame(ordering, plan.getOrdering());
        assertSame(session, plan.getSession());
        assertSame(scope, sourcePlan.getScope());
    }
}
