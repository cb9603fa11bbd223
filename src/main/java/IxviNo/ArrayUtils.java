package IxviNo;

/*
 * Array helpers.
 */
class ArrayUtils {
    // Copies length elements from src[srcPos] to dest[destPos].
    static void copy(byte[] src, int srcPos, byte[] dest, int destPos, int length) {
        System.arraycopy(src, srcPos, dest, destPos, length);
    }
}
