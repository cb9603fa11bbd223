package IxviNo;

/**
 * An {escape 'c'} clause following a condition.
 */
public class EscapeClause {
    private final Literal escapeLiteral;

    public EscapeClause(Literal escapeLiteral) {
        this.escapeLiteral = escapeLiteral;
    }

    public Literal getEscapeLiteral() {
        return escapeLiteral;
    }
}
