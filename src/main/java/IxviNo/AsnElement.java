package IxviNo;

/*
 * An ASN.1 element in DER: its tag, how it encodes itself, and how it reads itself back from
 * bytes at a position. decoded tells whether the last decode read a whole element.
 */
abstract class AsnElement {
    int tag;
    boolean decoded;
    int contentEnd;     // where the content of the element being decoded ends

    public abstract void encode(AsnOutputBuffer o) throws AppException;

    /**
     * Reads the element at start. Returns the position after it, or where reading stopped
     * when the bytes there don't hold it (decoded is then false).
     */
    public int decode(byte[] bytes, int start) {
        decoded = false;
        if (start >= bytes.length || (bytes[start] & 0xFF) != tag)
            return start;
        int[] content = readHeader(bytes, start, bytes.length);
        if (content == null)
            return start;
        contentEnd = content[1];
        return decodeContent(bytes, content[0]);
    }

    // Reads the content from start; ends with finishDecode.
    protected abstract int decodeContent(byte[] bytes, int start);

    // Ends a decode at pos: the element is decoded when its content was read to the end.
    protected int finishDecode(byte[] bytes, int pos) {
        decoded = pos == contentEnd && pos <= bytes.length;
        return pos;
    }

    /*
     * The header of the element at pos: {content start, content end}, or null when the bytes
     * up to limit hold no whole definite-length element there.
     */
    static int[] readHeader(byte[] bytes, int pos, int limit) {
        if (pos + 2 > limit)
            return null;
        int len = bytes[pos + 1] & 0xFF;
        pos += 2;
        if (len >= 0x80) {
            int n = len & 0x7F;
            if (n == 0 || n > 4 || pos + n > limit)
                return null;
            len = 0;
            for (int i = 0; i < n; i++)
                len = (len << 8) | (bytes[pos++] & 0xFF);
        }
        if (len < 0 || len > limit - pos)
            return null;
        return new int[] { pos, pos + len };
    }
}
