package IxviNo;

/**
 * An SQL expression: a column, a constant, a function call, a condition.
 */
public interface Expression {
}
