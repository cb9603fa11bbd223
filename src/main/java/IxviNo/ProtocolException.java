package IxviNo;

/*
 * An error of the driver's protocol and settings parts, with its numeric code.
 */
public class ProtocolException extends RuntimeException {
    private final int code;

    public ProtocolException(int code, String message) {
        super(message);
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
