/*
 * Checks Sha1Digest against the JDK's SHA-1 over several lengths, checks that a clone carries on
 * from the running state, and covers the global allowSha1 switch and null input. bytes gives data
 * that is fixed for each length and not constant, so digests can be compared between runs.
 */
package IxviNo;

import static org.junit.jupiter.api.Assertions.*;

import java.security.MessageDigest;
import java.util.Arrays;
import org.junit.jupiter.api.Test;

class Sha1DigestTest {

    private static byte[] jdkSha1(byte[] data) throws Exception {
        return MessageDigest.getInstance("SHA-1").digest(data);
    }

    private static byte[] bytes(int n) {
        byte[] b = new byte[n];
        for (int i = 0; i < n; i++) {
            // The product wraps modulo 256 when cast, so the bytes keep varying past 255.
            b[i] = (byte) (i * 31 + 7);
        }
        return b;
    }

    @Test
    void hashEqualsJdkAcrossPaddingBoundaries() throws Exception {
        Sha1Digest digest = new Sha1Digest();
        // 55 and 56 bytes fall on either side of the one- or two-block padding
        for (int n : new int[] {0, 3, 55, 56, 64, 1000}) {
            byte[] data = bytes(n);
            // 64 bytes fills exactly one block, and 1000 spans many blocks with a partial one at
            // the end.
            assertArrayEquals(jdkSha1(data), digest.computeHash(data), "length " + n);
        }
    }

    @Test
    void cloneCarriesRunningHashOn() throws Exception {
        byte[] all = bytes(150);
        Sha1Digest digest = new Sha1Digest();
        // hashCore feeds the first 100 bytes without finishing. computeHash on the clone adds the
        // other 50 and finishes, so the result must equal the digest of all 150.
        digest.hashCore(all, 0, 100);
        Sha1Digest copy = (Sha1Digest) digest.clone();
        assertArrayEquals(jdkSha1(all), copy.computeHash(Arrays.copyOfRange(all, 100, 150)));
        // the original runs on by itself
        assertArrayEquals(jdkSha1(Arrays.copyOf(all, 120)), digest.computeHash(Arrays.copyOfRange(all, 100, 120)));
    }

    @Test
    void failsWith702WhenSha1IsOff() {
        // allowSha1 is a static setting shared by all tests, so the finally block turns it back on
        // even if the assertion fails.
        GlobalSettings.allowSha1 = false;
        try {
            RpcException e = assertThrows(RpcException.class, () -> new Sha1Digest().computeHash(bytes(10)));
            assertEquals(702, e.getCode());
        } finally {
            GlobalSettings.allowSha1 = true;
        }
    }

    @Test
    void nullInputIsRefused() {
        assertThrows(IllegalArgumentException.class, () -> new Sha1Digest().computeHash(null));
    }
}
