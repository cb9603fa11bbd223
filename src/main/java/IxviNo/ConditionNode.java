package IxviNo;

/**
 * A node of a condition tree that its children ask about NULL handling and escapes.
 */
public interface ConditionNode {
    boolean isNullAllowed();

    boolean hasEscape();

    EscapeClause getEscape();

    String getEscapeString();

    boolean isPredicate();
}
