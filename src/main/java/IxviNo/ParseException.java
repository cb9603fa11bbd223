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

    private int errorCode;
    private java.util.Map<String, String> details = new java.util.LinkedHashMap<>();

    // The numeric code a Builder gave, 0 when none.
    public int getErrorCode() {
        return errorCode;
    }

    public java.util.Map<String, String> getDetails() {
        return details;
    }

    // Describes an error piece by piece: message, numeric code, named details; ErrorUtils makes it the error to throw.
    public static class Builder {
        private String message = "";
        private int code;
        private final java.util.Map<String, String> details = new java.util.LinkedHashMap<>();

        public Builder message(String message) {
            this.message = message;
            return this;
        }

        public Builder code(int code) {
            this.code = code;
            return this;
        }

        public Builder detail(String name, String value) {
            details.put(name, value);
            return this;
        }

        public ParseException build() {
            ParseException error = new ParseException(message);
            error.errorCode = code;
            error.details.putAll(details);
            return error;
        }
    }
}
