package IxviNo;

/**
 * An error in parsing input, with the area it belongs to.
 */
public class ParseException extends Exception {
    private final ErrorType type;

    public ParseException(ErrorType type, String message) {
        super(message);
        this.type = type;
    }
}
