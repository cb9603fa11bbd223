package IxviNo;

/*
 * Where a byte stream writes its encoded bytes.
 */
interface ByteOutput {
    void write(byte[] data);
}
