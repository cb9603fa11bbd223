package IxviNo;

/*
 * A block cipher as a stream encrypter sees it: encryptInto continues the running
 * encryption, encrypt finishes it (padding included) and starts over.
 */
interface CipherEngine {
    // Encrypts len bytes from off plus any bytes held back, and finishes.
    byte[] encrypt(byte[] in, int off, int len) throws Exception;

    // Encrypts the whole units of len bytes from off into out; returns the bytes written.
    int encryptInto(byte[] in, int off, int len, byte[] out, int outOff) throws Exception;

    int getInputBlockSize();

    int getOutputBlockSize();
}
