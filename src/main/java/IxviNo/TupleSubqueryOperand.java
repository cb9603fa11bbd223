package IxviNo;

import java.util.ArrayList;
import java.util.List;

/**
 * A subquery of several columns compared with a tuple: (a, b) IN (SELECT x, y ...).
 */
public class TupleSubqueryOperand extends SubqueryOperand {
    public TupleSubqueryOperand(SubqueryExpression subquery) {
        super(subquery);
    }

    @Override
    protected Value rowValue(Object[] row) {
        List<Value> values = new ArrayList<Value>();
        for (Object o : row) {
            values.add(new ObjectValue(o, null));
        }
        return new ListValue(values);
    }
}
