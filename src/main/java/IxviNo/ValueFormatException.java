package IxviNo;

/*
 * Thrown when a text value cannot be read as the type asked for.
 */
public class ValueFormatException extends Exception {
    public ValueFormatException(String message) {
        super(message);
    }
}
