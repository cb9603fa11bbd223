package IxviNo;

/**
 * String comparisons that SQL names need.
 */
public class PlatformInfo {
    /**
     * Whether text ends with the word suffix, ignoring case.
     */
    public static boolean endsWith(String text, String suffix) {
        return text != null && text.length() >= suffix.length()
                && text.regionMatches(true, text.length() - suffix.length(), suffix, 0, suffix.length());
    }

    public static boolean stringEquals(String a, String b, boolean ignoreCase) {
        if (a == null || b == null) {
            return a == b;
        }
        return ignoreCase ? a.equalsIgnoreCase(b) : a.equals(b);
    }
}
