package IxviNo;

/**
 * A constant used as a column or argument: a literal, optionally named. A named one
 * without a literal has no value.
 */
public class ColumnDefault extends Column {
    private final Literal literal;

    public ColumnDefault(Literal literal) {
        this(null, literal);
    }

    public ColumnDefault(String name) {
        this(name, null);
    }

    public ColumnDefault(String name, Literal literal) {
        super(name);
        this.literal = literal;
    }

    public Literal getLiteral() {
        return literal;
    }

    /**
     * The constant's value, or null when it has none (no literal, or NULL).
     */
    public Object getValue() {
        return literal == null ? null : literal.getValue();
    }

    public ColumnDefault(int type, String value) {
        this(null, new Literal(type, value));
    }
}
