package IxviNo;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/*
 * Builds the driver's errors: a code, where the error comes from, and a message whose
 * {0}, {1}, ... take the arguments in order.
 */
public class ErrorFactory {
    private static final Pattern ARGUMENT = Pattern.compile("\\{(\\d+)\\}");

    public static ProviderException create(int code, ErrorType type, String message, Object... args) {
        return new ProviderException(code, type, format(message, args), null);
    }

    // An error of the given source caused by another exception.
    public static ProviderException create(ErrorType type, Throwable cause, String message, Object... args) {
        return new ProviderException(0, type, format(message, args), cause);
    }

    // Puts each argument in place of its {n}; a {n} without an argument stays as written.
    static String format(String message, Object[] args) {
        if (message == null || args.length == 0)
            return message;
        Matcher m = ARGUMENT.matcher(message);
        StringBuilder sb = new StringBuilder();
        while (m.find()) {
            int i = Integer.parseInt(m.group(1));
            m.appendReplacement(sb, Matcher.quoteReplacement(i < args.length ? String.valueOf(args[i]) : m.group()));
        }
        m.appendTail(sb);
        return sb.toString();
    }

    // An error raised by source (the name of the component, such as a function), in the caller's SQL.
    public static ProviderException create(String source, String message, Object[] args) {
        return new ProviderException(0, ErrorType.SQL, source + ": " + format(message, args), null);
    }

    // An error of the driver itself, without a code of its own.
    public static ProviderException create(String message, Object... args) {
        return create(0, ErrorType.CORE, message, args);
    }

    // An error described piece by piece (code, details), then made by ErrorUtils.toException.
    public static ParseException.Builder builder(String message) {
        return new ParseException.Builder().message(message);
    }
}
