package IxviNo;

/**
 * Helpers for passing errors on.
 */
public class ErrorUtils {
    /**
     * The error as an unchecked exception, keeping its message and cause.
     */
    public static RuntimeException wrap(Exception e) {
        if (e instanceof RuntimeException) {
            return (RuntimeException) e;
        }
        return new RuntimeException(e.getMessage(), e);
    }
}
