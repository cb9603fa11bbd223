package IxviNo;

/**
 * An error in parsing or formatting SQL, with the component it came from.
 */
public class SqlException extends Exception {
    private final String source;

    public SqlException(String source, String message) {
        super(message);
        this.source = source;
    }
}
