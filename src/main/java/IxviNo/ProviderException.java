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

    private final java.util.Map<String, String> details = new java.util.LinkedHashMap<>();

    // An error with named details (for OAuth: the server's error, description and uri).
    public ProviderException(int code, ErrorType type, String message, Throwable cause, java.util.Map<String, String> details) {
        this(code, type, message, cause);
        this.details.putAll(details);
    }

    public String getDetail(String name) {
        return details.get(name);
    }
}
