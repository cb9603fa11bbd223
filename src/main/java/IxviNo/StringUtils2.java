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

    static boolean startsWith(String s, String prefix, boolean ignoreCase) {
        return s != null && prefix != null && s.regionMatches(ignoreCase, 0, prefix, 0, prefix.length());
    }
}
