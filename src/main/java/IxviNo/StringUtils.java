package IxviNo;

import java.nio.charset.StandardCharsets;

/*
 * String helpers shared by the driver.
 */
class StringUtils {
    static boolean isEmpty(String s) {
        return s == null || s.isEmpty();
    }

    static boolean toBoolean(String s, boolean defaultValue) {
        if (isEmpty(s)) {
            return defaultValue;
        }
        // Only "true", in any case and after trimming, gives true. "1" or "yes" give false, not
        // the default.
        return "true".equalsIgnoreCase(s.trim());
    }

    static int toInt(String s, int defaultValue) {
        try {
            // Never throws: "12a", "3.0" or a value beyond the int range give the default, while "
            // 42 " gives 42.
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
        // Locale.ROOT keeps the result the same whatever the default locale, for example for 'I'
        // under a Turkish locale.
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

    static String defaultIfEmpty(String s, String defaultValue) {
        return isEmpty(s) ? defaultValue : s;
    }

    static boolean isEqual(String a, String b) {
        return a == null ? b == null : a.equals(b);
    }

    // The settings whose names match a "prefix:*" pattern, by the rest of their names.
    static java.util.Hashtable<String, String> collectMatching(PropertySet props, String pattern) {
        // Only a trailing '*' is dropped. The prefix matches in any case, so "oauth:*" and
        // "OAuth:Scope" give the key "Scope". Settings with null values are skipped.
        String prefix = pattern.endsWith("*") ? pattern.substring(0, pattern.length() - 1) : pattern;
        java.util.Hashtable<String, String> found = new java.util.Hashtable<String, String>();
        for (String name : props.getNames()) {
            if (name.regionMatches(true, 0, prefix, 0, prefix.length()) && props.get(name) != null) {
                found.put(name.substring(prefix.length()), props.get(name));
            }
        }
        return found;
    }

    private static final String[] CERT_STORE_TYPES = {"USER", "MACHINE", "PFXFILE", "PFXBLOB", "JKSFILE", "JKSBLOB",
            "PEMKEY_FILE", "PEMKEY_BLOB"};

    // The index of a certificate store type name, or -1 when it names none.
    static int parseCertStoreType(String name) {
        // The result is the position in CERT_STORE_TYPES, so reordering the array changes every
        // result.
        for (int i = 0; name != null && i < CERT_STORE_TYPES.length; i++) {
            if (CERT_STORE_TYPES[i].equalsIgnoreCase(name.trim())) {
                return i;
            }
        }
        return -1;
    }

    // Percent-encoding of a URL or form value (RFC 3986: a space is %20).
    static String encode(String s) {
        // URLEncoder does form encoding. A '+' in the input is already %2B, so the first replace
        // only touches spaces. "a b*~" gives "a%20b%2A~".
        return java.net.URLEncoder.encode(s, java.nio.charset.StandardCharsets.UTF_8)
                .replace("+", "%20").replace("*", "%2A").replace("%7E", "~");
    }

    static String decode(String s) {
        // URLDecoder turns '+' into a space and throws IllegalArgumentException on a bad escape
        // such as "%zz".
        return java.net.URLDecoder.decode(s, java.nio.charset.StandardCharsets.UTF_8);
    }

    // Text given with XML escapes (&lt;html&gt;) back as written.
    static String unescape(String s) {
        // "&amp;" comes last so that "&amp;lt;" becomes "&lt;" and not "<".
        return s.replace("&lt;", "<").replace("&gt;", ">").replace("&quot;", "\"").replace("&apos;", "'")
                .replace("&amp;", "&");
    }

    static String getSystemProperty(String name, String defaultValue) {
        return System.getProperty(name, defaultValue);
    }

    // "Windows", "Mac" or "Unix".
    static String getPlatform() {
        String os = getSystemProperty("os.name", "").toLowerCase();
        // Any other name, an empty os.name included, gives "Unix".
        return os.startsWith("windows") ? "Windows" : os.startsWith("mac") ? "Mac" : "Unix";
    }

    static java.util.Date now() {
        return new java.util.Date();
    }

    static java.util.Date addSeconds(java.util.Date date, int seconds) {
        // 1000L makes the product a long. In int, 3,000,000 seconds times 1000 would overflow.
        return new java.util.Date(date.getTime() + seconds * 1000L);
    }

    static int compareDates(java.util.Date a, java.util.Date b) {
        // Reduces the comparison to -1, 0 or 1.
        return Integer.signum(a.compareTo(b));
    }

    static boolean startsWith(String s, String prefix, boolean ignoreCase) {
        return s != null && prefix != null && s.regionMatches(ignoreCase, 0, prefix, 0, prefix.length());
    }

    static final String NEWLINE = System.lineSeparator();

    // The message with each {n} replaced by the n-th argument.
    static String format(String message, Object[] args) {
        return ErrorFactory.format(message, args);
    }

    // The same, with null arguments written as empty text when nullAsEmpty is set.
    static String format(String message, boolean nullAsEmpty, Object[] args) {
        // The copy keeps the caller's array unchanged.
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
        return AppException.describe(e);
    }

    // Bytes as text, one char a byte (ISO-8859-1), so that no byte is lost.
    static String toText(byte[] bytes) {
        return bytes == null ? "" : new String(bytes, StandardCharsets.ISO_8859_1);
    }
}
