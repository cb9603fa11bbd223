package IxviNo;

/*
 * An error of a Command; a ProviderException, so the driver's error helpers serve commands too.
 */
public class CommandException extends ProviderException {

    public CommandException(int code, ErrorType type, String message, Throwable cause) {
        super(code, type, message, cause);
    }
}
