package IxviNo;

/*
 * Process-wide switches of the driver's security parts.
 */
public class GlobalSettings {
    // Whether SHA-1 may still be used; on unless a caller turns it off.
    public static volatile boolean allowSha1 = true;
}
