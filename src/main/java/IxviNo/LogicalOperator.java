package IxviNo;

/**
 * AND and OR.
 */
public enum LogicalOperator {
    And, Or
}
