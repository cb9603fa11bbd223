package IxviNo;

import java.util.List;

/**
 * column IN (SELECT ...): the rows of the subquery become the values.
 */
public class SubqueryInProcessor extends InProcessor {
    public SubqueryInProcessor(ComparisonCondition condition, SelectQuery query, ColumnMapping knownColumns, EvaluationContext env,
            boolean correlated, boolean alreadyEvaluated) {
        super(condition, query, knownColumns, env, correlated, alreadyEvaluated);
    }

    @Override
    protected List<ColumnOperand[]> valueGroupsOf(Operand right) {
        return rowsOf(right, 1);
    }
}
