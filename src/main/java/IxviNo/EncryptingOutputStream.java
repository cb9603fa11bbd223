package IxviNo;

import java.io.IOException;
import java.io.OutputStream;

/** An OutputStream that buffers data, encrypts it, and writes the encrypted data
 * to an underlying OutputStream.
 *
 */
class EncryptingOutputStream extends OutputStream {
    private OutputStream target = null;
    private CipherEngine      cipher = null;
    private byte[] buffer = null;
    private int bufferLength = 0;
    
    public EncryptingOutputStream(OutputStream target, CipherEngine cipher) {
        this.target = target;
        this.cipher = cipher;
        // always process 10000 blocks at a time
        this.buffer = new byte[cipher.getInputBlockSize() * 10000];
    }
    
    @Override
    public void flush() throws IOException {
        flushBuffer(true);
        target.flush();
    }

    @Override
    public void write(int b) throws AppException {
        // A full buffer is flushed only when another byte arrives, so written data stays buffered
        // until then or until flush().
        if(bufferLength >= buffer.length) {
            flushBuffer(false);
        }
        buffer[bufferLength++] = (byte) b;
    }

    @Override
    public void write(byte[] b) throws AppException {
        write(b, 0, b.length);
    }

    @Override
    public void write(byte[] b, int off, int len) throws AppException {
        int i=0;
        while(i < len) {
            if(bufferLength >= buffer.length) {
                flushBuffer(false);
            }
            // Copies as much as fits. For example, with 100 bytes free and 250 to write, it copies
            // 100, flushes, then copies the remaining 150.
            int l = Math.min(len - i, buffer.length - bufferLength);
            System.arraycopy(b, off + i, buffer, bufferLength, l);
            i += l;
            bufferLength += l;
        }
    }

    public void flushBuffer(boolean flushPartialBlock) throws AppException {
        if(bufferLength == 0) {
            return; // nothing to flush
        }
        try {
            // A completely full buffer is encrypted into a preallocated output of 10000 output
            // blocks; partial data, and any flush(), goes through encrypt instead.
            if(bufferLength == buffer.length && !flushPartialBlock) {
                byte[] enc = new byte[cipher.getOutputBlockSize() * 10000];
                int c = cipher.encryptInto(buffer, 0, bufferLength, enc, 0);
                target.write(enc, 0, c);
            } else {
                target.write(cipher.encrypt(buffer, 0, bufferLength));
            }
        } catch(Exception e) {
            throw new AppException(2801, "Error Encrypting data: " + AppException.describe(e));
        }
        // Reached only after a successful write; on failure the buffered bytes are kept.
        bufferLength = 0; // reset buffer
    }

    @Override
    public void close() throws IOException {
        try {
            flush();
        } finally {
            target.close();
        }
    }
}
