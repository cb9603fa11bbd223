package IxviNo;

/*
 * String helpers shared by the driver.
 */
class StringUtils2 {
    static boolean isEmpty(String s) {
        return s == null || s.isEmpty();
    }

    static boolean toBoolean(String s, boolean defaultValue) {
        if (isEmpty(s)) {
            return defaultValue;
        }
        return "true".equalsIgnoreCase(s.trim());
    }

    static int toInt(String s, int defaultValue) {
        try {
            return parseInt(s, defaultValue);
        } catch (ValueFormatException e) {
            return defaultValue;
        }
    }

    static int parseInt(String s, int defaultValue) throws ValueFormatException {
        if (isEmpty(s)) {
            return defaultValue;
        }
        try {
            return Integer.parseInt(s.trim());
        } catch (NumberFormatException e) {
            throw new ValueFormatException("Not an integer: " + s);
        }
    }

    static boolean isBlank(String s) {
        return s == null || s.trim().isEmpty();
    }

    static boolean equalsIgnoreCase(String a, String b) {
        return a == null ? b == null : a.equalsIgnoreCase(b);
    }

    static String lower(String s) {
        return s == null ? null : s.toLowerCase(java.util.Locale.ROOT);
    }

    // Upper case, the case unquoted names take in Oracle.
    static String normalizeCase(String s) {
        return s == null ? null : s.toUpperCase(java.util.Locale.ROOT);
    }

    // Whether s holds part, with or without regard to case; false when either is null.
    static boolean contains(String s, String part, boolean ignoreCase) {
        if (s == null || part == null) {
            return false;
        }
        return ignoreCase ? s.toLowerCase().contains(part.toLowerCase()) : s.contains(part);
    }

    // s with every from replaced by to; null stays null.
    static String replace(String s, String from, String to) {
        return s == null ? null : s.replace(from, to);
    }

    static final String NEWLINE = System.lineSeparator();

    // The message with each {n} replaced by the n-th argument.
    static String format(String message, Object[] args) {
        return ErrorFactory.format(message, args);
    }

    // The same, with null arguments written as empty text when nullAsEmpty is set.
    static String format(String message, boolean nullAsEmpty, Object[] args) {
        Object[] values = args.clone();
        for (int i = 0; nullAsEmpty && i < values.length; i++) {
            if (values[i] == null) {
                values[i] = "";
            }
        }
        return ErrorFactory.format(message, values);
    }

    // The exception's message, or its class name when it has none.
    static String errorMessage(Exception e) {
        return e.getMessage() != null ? e.getMessage() : e.getClass().getName();
    }
}
