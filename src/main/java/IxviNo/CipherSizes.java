package IxviNo;

/*
 * Block sizes of a cipher engine, in bytes.
 */
class CipherSizes {
    static int inputBlockSize(CipherEngine cipher) {
        return cipher.getInputBlockSize();
    }

    static int outputBlockSize(CipherEngine cipher) {
        return cipher.getOutputBlockSize();
    }
}
