package IxviNo;

import java.sql.Types;

/**
 * The three truth values of SQL; UNKNOWN is the NULL boolean.
 */
public final class BooleanValue extends ObjectValue {
    public static final BooleanValue TRUE = new BooleanValue(Boolean.TRUE);
    public static final BooleanValue FALSE = new BooleanValue(Boolean.FALSE);
    public static final BooleanValue UNKNOWN = new BooleanValue(null);

    private BooleanValue(Boolean value) {
        super(value, Types.BOOLEAN);
    }
}
