package IxviNo;

import java.util.List;

/**
 * (column, ...) IN (SELECT x, ...): each row of the subquery becomes a value group.
 */
public class TupleSubqueryInProcessor extends InProcessor {
    public TupleSubqueryInProcessor(ComparisonCondition condition, SelectQuery query, ColumnMapping knownColumns, EvaluationContext env,
            boolean correlated, boolean alreadyEvaluated) {
        super(condition, query, knownColumns, env, correlated, alreadyEvaluated);
    }

    @Override
    protected List<ColumnOperand[]> valueGroupsOf(Operand right) {
        return rowsOf(right, getColumns().length);
    }
}
