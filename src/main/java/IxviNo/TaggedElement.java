package IxviNo;

import java.util.Arrays;

/*
 * A context-tagged element: either its own octets under an implicit tag (0x80), or, made with
 * an ObjectIdentifier, that identifier wrapped in an explicit constructed tag (0xA0).
 */
class TaggedElement extends AsnElement {
    byte[] value = Defaults.EMPTY_BYTES;
    ObjectIdentifier oid;

    public TaggedElement() {
    }

    public TaggedElement(ObjectIdentifier oid) {
        this.oid = oid;
    }

    public void setContextTag(int contextTag) {
        tag = contextTag;
    }

    @Override
    public void encode(AsnOutputBuffer o) throws AppException {
        AsnOutputBuffer content = new AsnOutputBuffer();
        if (oid != null)
            oid.encode(content);
        else
            content.write(value);
        content.wrapWithTag(tag);
        o.write(content.toByteArray());
    }

    @Override
    protected int decodeContent(byte[] bytes, int start) {
        if (oid == null) {
            value = Arrays.copyOfRange(bytes, start, contentEnd);
            return finishDecode(bytes, contentEnd);
        }
        int pos = oid.decode(bytes, start);
        if (!oid.decoded)
            return pos;
        return finishDecode(bytes, pos);
    }
}
