package IxviNo;

import java.util.Arrays;

/*
 * The middle part of a SequenceType: an OCTET STRING carrying its data.
 */
class SequenceBody extends AsnElement {
    byte[] value = Defaults.EMPTY_BYTES;

    public SequenceBody() {
        tag = 0x04;   // X.208 Octet String
    }

    @Override
    public void encode(AsnOutputBuffer o) throws AppException {
        AsnOutputBuffer content = new AsnOutputBuffer();
        content.write(value);
        content.wrapWithTag(tag);
        o.write(content.toByteArray());
    }

    @Override
    protected int decodeContent(byte[] bytes, int start) {
        value = Arrays.copyOfRange(bytes, start, contentEnd);
        return finishDecode(bytes, contentEnd);
    }
}
