package IxviNo;

/*
 * An error the driver raises to its callers, with its numeric code and the ErrorType it comes from.
 * Unchecked, so that the error helpers' results can be thrown from every component.
 */
public class ProviderException extends RuntimeException {
    private final int code;
    private final ErrorType type;

    public ProviderException(int code, ErrorType type, String message, Throwable cause) {
        super(message, cause);
        this.code = code;
        this.type = type;
    }

    public int getCode() {
        return code;
    }

    public ErrorType getType() {
        return type;
    }
}
