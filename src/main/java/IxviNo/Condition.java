package IxviNo;

/**
 * A condition of a query: a comparison, AND/OR of two operands, or NOT.
 */
public abstract class Condition implements Expression {
}
