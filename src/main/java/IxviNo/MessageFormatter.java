/*
 * Fills numbered placeholders by plain text replacement, then wraps the message in an SqlException
 * with state "SQL".
 */
package IxviNo;

/**
 * Formats SQL error messages: {0}, {1}... are replaced by the arguments.
 */
public class MessageFormatter {
    public static String format(String message, Object... args) {
        for (int i = 0; i < args.length; i++) {
            // Every occurrence of the index is replaced; a null argument shows as "null", and a
            // placeholder with no argument stays as written.
            message = message.replace("{" + i + "}", String.valueOf(args[i]));
        }
        return message;
    }

    public static SqlException newError(String message, Object... args) {
        return new SqlException("SQL", format(message, args));
    }
}
