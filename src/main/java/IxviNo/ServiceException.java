package IxviNo;

/*
 * An error of the driver's service components (sessions, servers, parsers), with its numeric code.
 */
public class ServiceException extends RuntimeException {
    private final int code;

    public ServiceException(int code, String message) {
        super(message);
        this.code = code;
    }

    public int getCode() {
        return code;
    }

    // The message of an exception, or its class name when it has none.
    public static String describe(Exception e) {
        return AppException.describe(e);
    }
}
