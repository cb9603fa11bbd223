package IxviNo;

/**
 * An error setting or parsing a field's value, with its numeric code.
 */
class FieldException extends RuntimeException {
    private final int code;

    FieldException(int code, String message) {
        super(message);
        this.code = code;
    }

    int getCode() {
        return code;
    }
}
