package IxviNo;

import java.io.UncheckedIOException;
import java.util.ArrayDeque;

/*
 * Writes DER. beginTag/beginSequence opens a constructed element that holds what is written
 * until the matching endTag/endSequence; toByteArray gives the bytes written.
 */
class DerWriter {
    private AsnOutputBuffer current = new AsnOutputBuffer();
    private final ArrayDeque<AsnOutputBuffer> outer = new ArrayDeque<>();
    private final ArrayDeque<Integer> tags = new ArrayDeque<>();

    public void beginSequence() {
        beginTag(0x30);
    }

    public void endSequence() {
        endTag();
    }

    public void beginTag(int tag) {
        outer.push(current);
        tags.push(tag);
        current = new AsnOutputBuffer();
    }

    public void endTag() {
        current.wrapWithTag(tags.pop());
        AsnOutputBuffer inner = current;
        current = outer.pop();
        current.write(inner.toByteArray());
    }

    public void writeBoolean(boolean value) {
        writePrimitive(0x01, new byte[] { (byte) (value ? 0xFF : 0) });
    }

    public void writeOctetString(byte[] value) {
        writePrimitive(0x04, value);
    }

    // Writes a dotted object identifier; one that isn't valid is an error.
    public void writeOid(String oid) {
        try {
            new ObjectIdentifier(oid).encode(current);
        } catch (AppException e) {
            throw new UncheckedIOException(e);
        }
    }

    // The bytes written, once every element begun has ended.
    public byte[] toByteArray() {
        return current.toByteArray();
    }

    private void writePrimitive(int tag, byte[] content) {
        beginTag(tag);
        current.write(content);
        endTag();
    }
}
