package IxviNo;

/**
 * An error in parsing input, with the area it belongs to or its error code.
 */
public class ParseException extends Exception {
    private ErrorType type;

    private String code;

    public ParseException(ErrorType type, String message) {
        super(message);
        this.type = type;
    }

    public ParseException(String code, String message, ParseContext ctx) {
        super(message);
        this.code = code;
    }

    public String getCode() {
        return code;
    }

    public ParseException(String message) {
        super(message);
    }

    public ParseException(int code, String message) {
        super(message);
        this.code = String.valueOf(code);
    }
}
