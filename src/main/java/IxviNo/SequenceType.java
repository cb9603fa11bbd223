package IxviNo;

/**
 * ASN.1 Sequence representation.
 */
class SequenceType extends AsnElement {

    SequencePrefix firstElement = new SequencePrefix();
    SequenceBody secondElement = new SequenceBody();
    TaggedElement tailElement;
    
    public SequenceType() {
        tag = 0x30;   // X.208 Sequence
        tailElement = new TaggedElement();
        // Context-specific tag 0 in primitive form; the OID constructor uses the constructed form
        // 0xA0.
        tailElement.setContextTag(0x80);
    }
    
    public SequenceType(ObjectIdentifier oid) {
        tag = 0x30;   // X.208 Sequence
        tailElement = new TaggedElement(oid);
        tailElement.setContextTag(0xA0);
    }

    @Override
    public void encode(AsnOutputBuffer o) throws AppException {
        // Elements are written in the order decodeContent reads them, then wrapped with the 0x30
        // sequence tag.
        AsnOutputBuffer content = new AsnOutputBuffer();
        firstElement.encode(content);
        secondElement.encode(content);
        tailElement.encode(content);
        content.wrapWithTag(tag);
        o.write(content.toByteArray());
    }
    
    @Override
    protected int decodeContent(byte[] bytes, int start) {
        // Decoding stops at the first element that fails and returns its position; finishDecode
        // runs only when all three decode.
        int nextpos = firstElement.decode(bytes, start);
        if(!firstElement.decoded) {
            return nextpos;
        }
        nextpos = secondElement.decode(bytes, nextpos);
        if(!secondElement.decoded) {
            return nextpos;
        }
        nextpos = tailElement.decode(bytes, nextpos);
        if(!tailElement.decoded) {
            return nextpos;
        }
        return finishDecode(bytes, nextpos);
    }
}
