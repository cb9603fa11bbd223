package IxviNo;

/**
 * The type codes of constant values.
 */
public final class DataType {
    public static final int NULL = 0;
    public static final int STRING = 1;
    public static final int NUMBER = 2;
    public static final int BOOLEAN = 3;

    private DataType() {
    }
}
