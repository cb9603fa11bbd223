package IxviNo;

/**
 * Helpers for names of tables, columns and functions, which compare without case.
 */
public class NameUtils {
    public static boolean equalsName(String a, String b) {
        return a == null ? b == null : a.equalsIgnoreCase(b);
    }

    public static boolean isNullOrEmpty(String name) {
        return name == null || name.isEmpty();
    }
}
