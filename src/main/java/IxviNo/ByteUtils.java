package IxviNo;

import java.util.Arrays;

/*
 * Byte array helpers.
 */
class ByteUtils {
    // A new array holding length bytes of data from start.
    static byte[] copyRange(byte[] data, int start, int length) {
        return Arrays.copyOfRange(data, start, start + length);
    }
}
