package IxviNo;

/*
 * Turns exceptions into the driver's ProviderException.
 */
public class ErrorUtils {

    // A ProviderException as it is; any other exception inside one, with its message.
    public static ProviderException wrap(Exception e) {
        if (e instanceof ProviderException)
            return (ProviderException) e;
        return new ProviderException(0, ErrorType.CORE, ServiceException.describe(e), e);
    }

    // The exception inside a new error with the given code, source and message.
    public static ProviderException wrap(Exception e, int code, ErrorType type, String message) {
        return new ProviderException(code, type, message, e);
    }

    // The error a ParseException.Builder described.
    public static ProviderException toException(ParseException error) {
        return new ProviderException(error.getErrorCode(), ErrorType.CORE, error.getMessage(), null, error.getDetails());
    }

    // The exception inside the error a ParseException.Builder described.
    public static ProviderException wrap(Exception e, ParseException error) {
        return new ProviderException(error.getErrorCode(), ErrorType.CORE, error.getMessage(), e, error.getDetails());
    }
}
