/*
 * Checks that EncryptingOutputStream, wrapping a CipherBlockProcessor in CBC mode, writes the same
 * bytes that CipherBlockProcessorTest.jdk gives for DES/CBC/PKCS5Padding with the same key and IV.
 * This holds whether input arrives a byte at a time or in arrays larger than its buffer. A cipher
 * failure on close becomes AppException 2801.
 */
package IxviNo;

import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayOutputStream;
import org.junit.jupiter.api.Test;

class EncryptingOutputStreamTest {

    static CipherBlockProcessor des(int padding) {
        return new CipherBlockProcessor(CipherBlockProcessorTest.KEY, CipherBlockProcessorTest.IV, 64,
                BlockProcessor.MODE_CBC, padding);
    }

    @Test
    void byteAtATimeEncryptsEverythingWritten() throws Exception {
        byte[] data = CipherBlockProcessorTest.text(1001);
        ByteArrayOutputStream target = new ByteArrayOutputStream();
        // The comparison runs only after try-with-resources has closed the stream, since the full
        // ciphertext, padding included, is expected only then.
        try (EncryptingOutputStream out = new EncryptingOutputStream(target, des(BlockProcessor.PADDING_PKCS7))) {
            for (byte b : data) {
                out.write(b);
            }
        }
        assertArrayEquals(CipherBlockProcessorTest.jdk("DES/CBC/PKCS5Padding", CipherBlockProcessorTest.IV, data),
                target.toByteArray());
    }

    @Test
    void largeArraysPastTheBufferEncryptAsOne() throws Exception {
        // more than two 10000-block (80000-byte) buffers, in two writes
        byte[] data = CipherBlockProcessorTest.text(200003);
        ByteArrayOutputStream target = new ByteArrayOutputStream();
        EncryptingOutputStream out = new EncryptingOutputStream(target, des(BlockProcessor.PADDING_PKCS7));
        // The first write of 90000 bytes exceeds one 80000-byte buffer, yet the result must equal
        // a single encryption of all 200003 bytes, so the CBC chain carries on across buffer fills
        // and writes.
        out.write(data, 0, 90000);
        out.write(data, 90000, data.length - 90000);
        out.close();
        assertArrayEquals(CipherBlockProcessorTest.jdk("DES/CBC/PKCS5Padding", CipherBlockProcessorTest.IV, data),
                target.toByteArray());
    }

    @Test
    void cipherFailureIsAppException2801() throws Exception {
        EncryptingOutputStream out = new EncryptingOutputStream(new ByteArrayOutputStream(), des(BlockProcessor.PADDING_NONE));
        // With no padding, 5 bytes are not a whole 8-byte DES block, so closing fails.
        out.write(new byte[5]);
        AppException e = assertThrows(AppException.class, out::close);
        assertEquals(2801, e.getCode());
        assertTrue(e.getMessage().startsWith("Error Encrypting data: "));
    }
}
