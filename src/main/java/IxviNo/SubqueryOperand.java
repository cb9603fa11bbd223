package IxviNo;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * A subquery on the right of IN or [NOT] DISTINCT FROM; its value is the subquery's rows,
 * taken when it is prepared.
 */
public class SubqueryOperand extends Operand {
    private final SubqueryExpression subquery;
    private EvaluationContext env;
    private SubqueryValue value;

    public SubqueryOperand(SubqueryExpression subquery) {
        this.subquery = subquery;
    }

    public SubqueryExpression getSubquery() {
        return subquery;
    }

    void bind(EvaluationContext env) {
        this.env = env;
    }

    @Override
    public boolean isConstant() {
        return false;
    }

    @Override
    public void prepare() throws Exception {
        List<Value> rows = new ArrayList<Value>();
        if (subquery.getRows() == null) {
            throw new ParseException("The subquery " + subquery.getText() + " has not run.");
        }
        for (Object[] row : subquery.getRows()) {
            rows.add(rowValue(row));
        }
        value = new SubqueryValue(rows, env);
    }

    // The first column of a row.
    protected Value rowValue(Object[] row) {
        return new ObjectValue(row[0], null);
    }

    @Override
    public Value getValue(Map<String, Object> row) throws Exception {
        if (value == null) {
            prepare();
        }
        return value;
    }
}
