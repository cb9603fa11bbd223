package IxviNo;

import java.util.ArrayDeque;
import java.util.Arrays;

/*
 * Reads DER from bytes. beginTag/beginSequence enters a constructed element, endTag/endSequence
 * leaves it, passing what is left of it; the read methods take the next primitive element.
 * Bytes that don't hold what is asked for raise IllegalArgumentException.
 */
class DerReader {
    private final byte[] data;
    private int pos;
    private int end;    // end of the element entered last
    private final ArrayDeque<Integer> ends = new ArrayDeque<>();

    public DerReader(byte[] data) {
        this.data = data;
        end = data.length;
    }

    public void beginSequence() {
        beginTag(0x30);
    }

    public void endSequence() {
        endTag();
    }

    public void beginTag(int tag) {
        int contentEnd = readHeader(tag);
        ends.push(end);
        end = contentEnd;
    }

    public void endTag() {
        pos = end;
        end = ends.pop();
    }

    public boolean hasMoreElements() {
        return pos < end;
    }

    // The tag of the next element, or -1 at the end of the element entered.
    public int peekTag() {
        return pos < end ? data[pos] & 0xFF : -1;
    }

    public boolean readBoolean() {
        byte[] value = readContent(0x01);
        if (value.length != 1)
            throw new IllegalArgumentException("DER boolean of " + value.length + " bytes");
        return value[0] != 0;
    }

    public byte[] readOctetString() {
        return readContent(0x04);
    }

    // Reads an object identifier in its dotted form.
    public String readOid() {
        ObjectIdentifier oid = new ObjectIdentifier();
        int next = oid.decode(data, pos);
        if (!oid.decoded || next > end)
            throw new IllegalArgumentException("No DER object identifier at " + pos);
        pos = next;
        return oid.value;
    }

    private byte[] readContent(int tag) {
        int contentEnd = readHeader(tag);
        byte[] value = Arrays.copyOfRange(data, pos, contentEnd);
        pos = contentEnd;
        return value;
    }

    // Reads the header of the next element, which must have the tag; returns where its content ends.
    private int readHeader(int tag) {
        if (peekTag() != tag)
            throw new IllegalArgumentException("Expected DER tag " + tag + " at " + pos + ", found " + peekTag());
        int[] content = AsnElement.readHeader(data, pos, end);
        if (content == null)
            throw new IllegalArgumentException("DER element at " + pos + " runs past its end");
        pos = content[0];
        return content[1];
    }
}
