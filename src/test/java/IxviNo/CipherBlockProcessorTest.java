/*
 * Tests CipherBlockProcessor against the JDK's Cipher on DES in three modes: CBC with padding, ECB
 * without padding, and 8-bit CFB fed in two calls. The helpers give both sides the same key and
 * reproducible input, and each case compares the output bytes.
 */
package IxviNo;

import static org.junit.jupiter.api.Assertions.*;

import java.util.HexFormat;
import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;
import org.junit.jupiter.api.Test;

class CipherBlockProcessorTest {
    static final byte[] KEY = HexFormat.of().parseHex("133457799bbcdff1");
    static final byte[] IV = HexFormat.of().parseHex("0102030405060708");

    /**
     * With a null iv the JDK cipher is set up without an IV, as ECB needs.
     */
    static byte[] jdk(String transformation, byte[] iv, byte[] data) throws Exception {
        Cipher cipher = Cipher.getInstance(transformation);
        SecretKeySpec key = new SecretKeySpec(KEY, "DES");
        if (iv == null) {
            cipher.init(Cipher.ENCRYPT_MODE, key);
        } else {
            cipher.init(Cipher.ENCRYPT_MODE, key, new IvParameterSpec(iv));
        }
        return cipher.doFinal(data);
    }

    /**
     * Byte i is i * 13 + 1 cut to 8 bits, for example 1, 14, 27. Any length can be made, so
     * partial blocks are covered.
     */
    static byte[] text(int n) {
        byte[] b = new byte[n];
        for (int i = 0; i < n; i++) {
            b[i] = (byte) (i * 13 + 1);
        }
        return b;
    }

    @Test
    void desCbcPkcs5MatchesJdk() throws Exception {
        byte[] data = text(45);
        // The third argument matches the JDK mode's bit width: 64 for CBC and ECB, and 8 for CFB8.
        CipherBlockProcessor des = new CipherBlockProcessor(KEY, IV, 64, BlockProcessor.MODE_CBC, BlockProcessor.PADDING_PKCS7);
        // 45 bytes pad to 48, six DES blocks. PADDING_PKCS7 has to agree with PKCS5Padding, which
        // is the same scheme on 8-byte blocks.
        assertArrayEquals(jdk("DES/CBC/PKCS5Padding", IV, data), des.encrypt(data, 0, data.length));
        // finishing starts over from the IV
        assertArrayEquals(jdk("DES/CBC/PKCS5Padding", IV, data), des.encrypt(data, 0, data.length));
    }

    @Test
    void desEcbGivesTheStandardVector() throws Exception {
        byte[] plain = HexFormat.of().parseHex("0123456789abcdef");
        CipherBlockProcessor des = new CipherBlockProcessor(KEY, null, 64, BlockProcessor.MODE_ECB, BlockProcessor.PADDING_NONE);
        byte[] out = des.encrypt(plain, 0, 8);
        assertEquals("85e813540f0ab405", HexFormat.of().formatHex(out));
        assertArrayEquals(jdk("DES/ECB/NoPadding", null, plain), out);
    }

    @Test
    void desCfb8InPiecesMatchesJdk() throws Exception {
        byte[] data = text(21);
        CipherBlockProcessor des = new CipherBlockProcessor(KEY, IV, 8, BlockProcessor.MODE_CFB, BlockProcessor.PADDING_NONE);
        byte[] out = new byte[21];
        // encryptInto encrypts the first 13 bytes and returns the count written, which places the
        // 8 bytes that encrypt gives for the rest. The joined 21 bytes must equal one JDK pass, so
        // CFB state carries across the two calls.
        int n = des.encryptInto(data, 0, 13, out, 0);
        System.arraycopy(des.encrypt(data, 13, 8), 0, out, n, 8);
        assertArrayEquals(jdk("DES/CFB8/NoPadding", IV, data), out);
    }

    @Test
    void partialBlockWithoutPaddingIsRefused() {
        CipherBlockProcessor des = new CipherBlockProcessor(KEY, IV, 64, BlockProcessor.MODE_CBC, BlockProcessor.PADDING_NONE);
        // In CBC with no padding, 5 bytes are not a full block, so encrypt throws
        // IllegalArgumentException.
        assertThrows(IllegalArgumentException.class, () -> des.encrypt(text(5), 0, 5));
    }
}
