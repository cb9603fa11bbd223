package IxviNo;

import java.math.BigInteger;
import java.util.Arrays;

/*
 * The first part of a SequenceType: an INTEGER, such as the version of the structure.
 */
class SequencePrefix extends AsnElement {
    long value;

    public SequencePrefix() {
        tag = 0x02;   // X.208 Integer
    }

    @Override
    public void encode(AsnOutputBuffer o) throws AppException {
        AsnOutputBuffer content = new AsnOutputBuffer();
        content.write(BigInteger.valueOf(value).toByteArray());
        content.wrapWithTag(tag);
        o.write(content.toByteArray());
    }

    @Override
    protected int decodeContent(byte[] bytes, int start) {
        if (contentEnd == start || contentEnd - start > 8)
            return start;
        value = new BigInteger(Arrays.copyOfRange(bytes, start, contentEnd)).longValue();
        return finishDecode(bytes, contentEnd);
    }
}
