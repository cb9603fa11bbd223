package IxviNo;

/*
 * Shared constant values.
 */
class Defaults {
    public static final byte[] EMPTY_BYTES = new byte[0];
}
