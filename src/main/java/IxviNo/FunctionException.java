package IxviNo;

/*
 * An error raised by a function, or by an operation a handler runs (OperationHandler); a
 * ProviderException, so the driver's error helpers serve both.
 */
public class FunctionException extends ProviderException {

    public FunctionException(String message) {
        this(0, ErrorType.SQL, message, null);
    }

    public FunctionException(int code, ErrorType type, String message, Throwable cause) {
        super(code, type, message, cause);
    }
}
