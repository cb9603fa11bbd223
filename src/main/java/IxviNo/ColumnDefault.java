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

    /**
     * The constant as a value: a NUMBER as a BigDecimal, a BOOLEAN as a Boolean, the rest as text.
     */
    public Value evaluate(Tuple tuple) {
        Object value = getValue();
        if (value != null && literal.getType() == DataType.NUMBER) {
            value = new java.math.BigDecimal(value.toString());
        } else if (value != null && literal.getType() == DataType.BOOLEAN) {
            value = Boolean.valueOf(value.toString());
        }
        return new ObjectValue(value, null);
    }

    public boolean isColumn() {
        return false;
    }

    public boolean isConstant() {
        return true;
    }

    public ColumnInfo getColumnInfo(int expressionIndex, int depth) {
        ColumnInfo info = super.getColumnInfo(expressionIndex, depth);
        info.type = evaluate(null).getType();
        info.dataType = java.sql.JDBCType.valueOf(info.type).getName();
        return info;
    }
}
