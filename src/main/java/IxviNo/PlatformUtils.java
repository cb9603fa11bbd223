package IxviNo;

import java.nio.charset.StandardCharsets;

/*
 * What the platform the driver runs on offers, and text to bytes.
 */
final class PlatformUtils {
    private PlatformUtils() {
    }

    static boolean isAndroid() {
        return System.getProperty("java.vm.name", "").contains("Dalvik")
                || System.getProperty("java.vendor", "").contains("Android");
    }

    // Whether a feature of Features is available here; Android lacks firewall auto-detection.
    static boolean isFeatureSupported(int feature) {
        return feature != Features.FIREWALL_AUTODETECT || !isAndroid();
    }

    // Text as UTF-8 bytes.
    static byte[] toBytes(String text) {
        return text.getBytes(StandardCharsets.UTF_8);
    }
}
