package IxviNo;

import java.io.IOException;

/*
 * An error of the driver's stream and encoding parts, with its numeric code.
 * It is an IOException so that streams can raise it from their write calls.
 */
public class AppException extends IOException {
    private final int code;

    public AppException(int code, String message) {
        super(message);
        this.code = code;
    }

    public int getCode() {
        return code;
    }

    // The message of an exception, or its class name when it has none.
    public static String describe(Exception e) {
        return e.getMessage() != null ? e.getMessage() : e.getClass().getName();
    }
}
