package IxviNo;

/**
 * The comparison operators, with their SQL text. FALSE compares to false whatever the operands.
 */
public enum ComparisonOperator {
    EQUAL("="), NOT_EQUAL("<>"), SMALLER("<"), SMALLER_EQUAL("<="), BIGGER(">"), BIGGER_EQUAL(">="),
    LIKE("LIKE"), IN("IN"), NOT_IN("NOT IN"), IS("IS"), IS_NOT("IS NOT"), CONTAINS("CONTAINS"),
    DISTINCT_FROM("IS DISTINCT FROM"), NOT_DISTINCT_FROM("IS NOT DISTINCT FROM"), FALSE("FALSE");

    private final String text;

    ComparisonOperator(String text) {
        this.text = text;
    }

    public String getText() {
        return text;
    }
}
