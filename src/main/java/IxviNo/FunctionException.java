package IxviNo;

/*
 * An error of an operation a handler runs (OperationHandler); a ProviderException, so the driver's
 * error helpers serve operations too.
 */
public class FunctionException extends ProviderException {

    public FunctionException(int code, ErrorType type, String message, Throwable cause) {
        super(code, type, message, cause);
    }
}
