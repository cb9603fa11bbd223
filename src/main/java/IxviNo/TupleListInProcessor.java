/*
 * Turns the right side of a tuple IN list into value groups, one group per parenthesised item. If
 * any item is not itself a tuple, or constantsOf gives null for it, the whole result is null; e.g.
 * (a, b) IN ((1, 2), (3, 4)) gives two groups, while (a, b) IN ((1, 2), x) gives null.
 */
package IxviNo;

import java.util.ArrayList;
import java.util.List;

/**
 * (column, ...) IN ((value, ...), ...).
 */
public class TupleListInProcessor extends InProcessor {
    public TupleListInProcessor(ComparisonCondition condition, SelectQuery query, ColumnMapping knownColumns, EvaluationContext env,
            boolean correlated, boolean alreadyEvaluated) {
        super(condition, query, knownColumns, env, correlated, alreadyEvaluated);
    }

    @Override
    protected List<ColumnOperand[]> valueGroupsOf(Operand right) {
        List<ColumnOperand[]> groups = new ArrayList<ColumnOperand[]>();
        for (Operand item : ((TupleOperand) right).getItems()) {
            ColumnOperand[] group = item instanceof TupleOperand ? constantsOf(item) : null;
            if (group == null) {
                return null;
            }
            groups.add(group);
        }
        return groups;
    }
}
