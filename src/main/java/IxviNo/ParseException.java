package IxviNo;

/**
 * An error found while parsing, with its error code.
 */
public class ParseException extends Exception {
    private String code;

    public ParseException(String code, String message, ParseContext ctx) {
        super(message);
        this.code = code;
    }

    public String getCode() {
        return code;
    }
}
