/*
 * Holds the one expression a NOT negates, set at construction and read through getOperand.
 */
package IxviNo;

/**
 * NOT of an operand.
 */
public class NotCondition extends Condition {
    private final Expression operand;

    public NotCondition(Expression operand) {
        this.operand = operand;
    }

    public Expression getOperand() {
        return operand;
    }
}
