package IxviNo;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

/**
 * A condition on two operands made from its criteria's expressions: a literal is a constant, a
 * named constant a parameter, a column a column of the row, a list a tuple, a subquery its
 * rows. Bound to a context, it gives a truth value for a row, or the result it was set to.
 */
public abstract class BinaryCondition extends Condition implements ConditionNode {
    private final String source;
    private final ConditionNode parent;
    private final Criteria criteria;
    private Operand left;
    private Operand right;
    private BooleanValue result;

    protected BinaryCondition(String source, ConditionNode parent, Criteria criteria) {
        this.source = source;
        this.parent = parent;
        this.criteria = criteria;
        if (criteria instanceof ComparisonCriteria) {
            ComparisonCriteria comparison = (ComparisonCriteria) criteria;
            left = operandOf(comparison.getLeftExpression(), false);
            right = operandOf(comparison.getRightExpression(), left instanceof TupleOperand);
        }
    }

    private Operand operandOf(Expression e, boolean tuple) {
        if (e instanceof ColumnDefault) {
            return ((ColumnDefault) e).getName() != null ? new ParameterOperand((ColumnDefault) e) : new ColumnOperand((Column) e);
        } else if (e instanceof Column) {
            return new ColumnOperand((Column) e);
        } else if (e instanceof ExpressionList) {
            List<Operand> items = new ArrayList<Operand>();
            for (Expression item : ((ExpressionList) e).getItems()) {
                items.add(operandOf(item, false));
            }
            return new TupleOperand(items);
        } else if (e instanceof SubqueryExpression) {
            return tuple ? new TupleSubqueryOperand((SubqueryExpression) e) : new SubqueryOperand((SubqueryExpression) e);
        }
        throw ErrorUtils.wrap(new ParseException("Cannot evaluate an operand of " + (source != null ? source : "the condition") + "."));
    }

    public Criteria getCriteria() {
        return criteria;
    }

    public Operand getLeft() {
        return left;
    }

    public Operand getRight() {
        return right;
    }

    public List<Operand> getChildren() {
        return Arrays.asList(left, right);
    }

    /**
     * Binds the operands to the context; columns of the outer query become outer references.
     */
    public void bind(EvaluationContext env) throws Exception {
        OuterReferences outer = env.getOuterReferences();
        if (outer != null) {
            left = outer.resolve(left);
            right = outer.resolve(right);
        }
        for (Operand child : getChildren()) {
            if (child instanceof SubqueryOperand) {
                ((SubqueryOperand) child).bind(env);
            }
        }
    }

    public void prepare() throws Exception {
    }

    /**
     * Fixes the condition's value whatever the row.
     */
    public void setResult(BooleanValue result) {
        this.result = result;
    }

    /**
     * The truth value for a row.
     */
    public Value getValue(Map<String, Object> row) throws Exception {
        if (result != null) {
            return result;
        }
        return evaluateValues(left.getValue(row), right.getValue(row));
    }

    protected abstract Value compareValues(Value left, Value right);

    protected abstract Value evaluateValues(Value left, Value right);

    @Override
    public boolean isNullAllowed() {
        return parent != null && parent.isNullAllowed();
    }

    @Override
    public boolean hasEscape() {
        return parent != null && parent.hasEscape();
    }

    @Override
    public EscapeClause getEscape() {
        return parent == null ? null : parent.getEscape();
    }

    @Override
    public String getEscapeString() {
        return parent == null ? null : parent.getEscapeString();
    }

    @Override
    public boolean isPredicate() {
        return false;
    }
}
