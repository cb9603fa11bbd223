package IxviNo;

/**
 * Checks of what the code takes for granted.
 */
public class Check {
    public static void isTrue(boolean condition) {
        if (!condition) {
            throw new IllegalStateException("Check failed.");
        }
    }
}
