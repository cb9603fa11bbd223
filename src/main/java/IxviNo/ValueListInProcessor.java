/*
 * Splits the right side of an IN list into one ColumnOperand group per item, through constantsOf,
 * for the InProcessor base; a nested tuple or an item constantsOf rejects makes the whole result
 * null.
 */
package IxviNo;

import java.util.ArrayList;
import java.util.List;

/**
 * column IN (value, ...).
 */
public class ValueListInProcessor extends InProcessor {
    public ValueListInProcessor(ComparisonCondition condition, SelectQuery query, ColumnMapping knownColumns, EvaluationContext env,
            boolean correlated, boolean alreadyEvaluated) {
        super(condition, query, knownColumns, env, correlated, alreadyEvaluated);
    }

    @Override
    protected List<ColumnOperand[]> valueGroupsOf(Operand right) {
        List<ColumnOperand[]> groups = new ArrayList<ColumnOperand[]>();
        // The cast needs right to be a TupleOperand; an empty tuple gives an empty list, not null.
        for (Operand item : ((TupleOperand) right).getItems()) {
            if (item instanceof TupleOperand) {
                return null;
            }
            ColumnOperand[] group = constantsOf(item);
            if (group == null) {
                return null;
            }
            groups.add(group);
        }
        return groups;
    }
}
