/*
 * Holds one value with its java.sql.Types code, taken from the constructor or, when that is null,
 * inferred from the value's class.
 */
package IxviNo;

import java.sql.Types;

/**
 * A single value; its type is given or, when null, taken from the object's class.
 */
public class ObjectValue extends Value {
    private final Object value;
    private final int type;

    public ObjectValue(Object value, Integer type) {
        this.value = value;
        // A type that is given is kept as is, without being checked against the value.
        this.type = type != null ? type : typeOf(value);
    }

    @Override
    public Object getObject() {
        return value;
    }

    @Override
    public int getType() {
        return type;
    }

    private static int typeOf(Object o) {
        if (o == null) {
            return Types.NULL;
        } else if (o instanceof String) {
            return Types.VARCHAR;
        } else if (o instanceof Integer || o instanceof Short || o instanceof Byte) {
            return Types.INTEGER;
        } else if (o instanceof Long) {
            return Types.BIGINT;
        } else if (o instanceof Double || o instanceof Float) {
            return Types.DOUBLE;
        } else if (o instanceof Number) {
            return Types.NUMERIC;
        } else if (o instanceof Boolean) {
            return Types.BOOLEAN;
        } else if (o instanceof java.sql.Date || o instanceof java.time.LocalDate) {
            return Types.DATE;
        } else if (o instanceof java.sql.Time) {
            return Types.TIME;
        } else if (o instanceof java.util.Date || o instanceof java.time.LocalDateTime) {
            return Types.TIMESTAMP;
        } else if (o instanceof byte[]) {
            return Types.VARBINARY;
        }
        return Types.OTHER;
    }
}
