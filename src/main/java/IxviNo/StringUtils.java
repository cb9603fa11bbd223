package IxviNo;

import java.nio.charset.StandardCharsets;

/*
 * String helpers of the service components.
 */
class StringUtils {
    static boolean isNullOrEmpty(String s) {
        return s == null || s.isEmpty();
    }

    // Bytes as text, one char a byte (ISO-8859-1), so that no byte is lost.
    static String toText(byte[] bytes) {
        return bytes == null ? "" : new String(bytes, StandardCharsets.ISO_8859_1);
    }
}
