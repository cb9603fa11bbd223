/*
 * Pairs a comparison operator with a column value and renders them through getText as the
 * operator's text, one space, then the value's text.
 */
package IxviNo;

/**
 * A comparison with a value: operator value.
 */
public class ValueConstraint {
    private final ColumnSelect value;
    private final ComparisonOperator operator;
    private final PropagationKind kind;

    public ValueConstraint(ColumnSelect value, ComparisonOperator operator, PropagationKind kind) {
        this.value = value;
        this.operator = operator;
        this.kind = kind;
    }

    public String getText() {
        return operator.getText() + " " + value.getText();
    }
}
