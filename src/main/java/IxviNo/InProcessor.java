package IxviNo;

import java.util.ArrayList;
import java.util.List;

/**
 * Turns an IN whose values are known into value groups for the columns on its left; when the
 * query's source takes IN lists, the condition builds its criteria from them. A subclass
 * reads the columns and value groups of one form of IN.
 */
public abstract class InProcessor {
    protected final ComparisonCondition condition;
    protected final SelectQuery query;
    protected final ColumnMapping knownColumns;
    protected final EvaluationContext env;
    protected final boolean correlated;
    protected boolean evaluated;
    protected Boolean result;
    private ColumnOperand[] columns;
    private List<ColumnOperand[]> valueGroups;

    protected InProcessor(ComparisonCondition condition, SelectQuery query, ColumnMapping knownColumns, EvaluationContext env,
            boolean correlated, boolean alreadyEvaluated) {
        this.condition = condition;
        this.query = query;
        this.knownColumns = knownColumns;
        this.env = env;
        this.correlated = correlated;
        this.evaluated = alreadyEvaluated;
        this.result = alreadyEvaluated ? null : Boolean.TRUE;
    }

    /**
     * A constant for each value of each group on the right, or null when they are not known.
     */
    protected abstract List<ColumnOperand[]> valueGroupsOf(Operand right) throws Exception;

    /**
     * The criteria result made from the value groups, or null when the condition's own
     * criteria stand (the columns and groups found are kept for its propagation).
     */
    public CriteriaResult process(Operand left, Operand right) throws Exception {
        columns = columnsOf(left);
        if (columns == null) {
            return null;
        }
        valueGroups = valueGroupsOf(right);
        InCriterionInfo info = env.getStatistics().getInCriterionInfo(query);
        if (valueGroups == null || info == null) {
            return null;
        }
        Expression[] criterionColumns = new Expression[columns.length];
        for (int i = 0; i < columns.length; i++) {
            ColumnOperand c = knownColumns != null && knownColumns.containsKey(columns[i]) ? knownColumns.get(columns[i]) : columns[i];
            criterionColumns[i] = new ColumnRef(c.getTable(), c.getColumnName());
        }
        List<Expression[]> groups = new ArrayList<Expression[]>();
        for (ColumnOperand[] group : valueGroups) {
            Expression[] values = new Expression[group.length];
            for (int i = 0; i < group.length; i++) {
                values[i] = group[i].getColumn();
            }
            groups.add(values);
        }
        return condition.buildMultiValueResult(query, info, criterionColumns, columns, groups, valueGroups, evaluated, result, env);
    }

    public boolean isEvaluated() {
        return evaluated;
    }

    public Boolean getResult() {
        return result;
    }

    public ColumnOperand[] getColumns() {
        return columns;
    }

    public List<ColumnOperand[]> getValueGroups() {
        return valueGroups;
    }

    // The columns on the left: a column of the row, or the columns of a tuple of them; null otherwise.
    protected ColumnOperand[] columnsOf(Operand operand) {
        List<Operand> items = operand instanceof TupleOperand ? ((TupleOperand) operand).getItems() : java.util.Collections.singletonList(operand);
        ColumnOperand[] result = new ColumnOperand[items.size()];
        for (int i = 0; i < result.length; i++) {
            if (!(items.get(i) instanceof ColumnOperand) || items.get(i).isConstant()) {
                return null;
            }
            result[i] = (ColumnOperand) items.get(i);
        }
        return result;
    }

    // The constants of a value or tuple of values; null when one is not a plain constant.
    protected static ColumnOperand[] constantsOf(Operand operand) {
        List<Operand> items = operand instanceof TupleOperand ? ((TupleOperand) operand).getItems() : java.util.Collections.singletonList(operand);
        ColumnOperand[] result = new ColumnOperand[items.size()];
        for (int i = 0; i < result.length; i++) {
            if (!(items.get(i) instanceof ColumnOperand) || !items.get(i).isConstant() || items.get(i) instanceof ParameterOperand) {
                return null;
            }
            result[i] = (ColumnOperand) items.get(i);
        }
        return result;
    }

    /**
     * The rows of an uncorrelated subquery that has run, as constants; otherwise the condition
     * is left to be evaluated row by row, and null.
     */
    protected List<ColumnOperand[]> rowsOf(Operand right, int width) {
        List<Object[]> rows = ((SubqueryOperand) right).getSubquery().getRows();
        if (correlated || rows == null) {
            evaluated = true;
            result = null;
            return null;
        }
        List<ColumnOperand[]> groups = new ArrayList<ColumnOperand[]>();
        for (Object[] row : rows) {
            ColumnOperand[] group = new ColumnOperand[width];
            for (int i = 0; i < width; i++) {
                Value v = new ObjectValue(row[i], null);
                group[i] = new ColumnOperand(new ColumnDefault(new Literal(v.getType(), v.getObject(), null)));
            }
            groups.add(group);
        }
        return groups;
    }
}
