package IxviNo;

/*
 * Features that a platform may lack, for PlatformUtils.isFeatureSupported.
 */
final class Features {
    // Detecting the system's firewall/proxy settings
    static final int FIREWALL_AUTODETECT = 1;

    private Features() {
    }
}
