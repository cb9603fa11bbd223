package IxviNo;

import java.util.Map;

/**
 * One side of a comparison, giving its value for a row (a map of column names to values).
 */
public abstract class Operand {
    public abstract Value getValue(Map<String, Object> row) throws Exception;

    /**
     * Whether the value is the same for every row.
     */
    public abstract boolean isConstant();

    /**
     * Whether the operand puts no restriction on rows (a parameter without a value).
     */
    public boolean isUnrestricted() {
        return false;
    }

    /**
     * Readies the operand before rows are evaluated.
     */
    public void prepare() throws Exception {
    }
}
