package IxviNo;

/**
 * An error raised by a function.
 */
public class FunctionException extends Exception {
    public FunctionException(String message) {
        super(message);
    }
}
