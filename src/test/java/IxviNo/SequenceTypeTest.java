/*
 * Round-trips SequenceType through DER. encode writes into an AsnOutputBuffer, and decode reads
 * from a given offset, returns the offset just past the sequence and sets decoded only when the
 * whole structure matched. The tail element holds raw bytes by default, or an object identifier
 * when it is built with an ObjectIdentifier.
 */
package IxviNo;

import static org.junit.jupiter.api.Assertions.*;

import java.util.Arrays;
import java.util.HexFormat;

import org.junit.jupiter.api.Test;

class SequenceTypeTest {

    private static final HexFormat HEX = HexFormat.of();

    private static byte[] encode(AsnElement e) throws AppException {
        AsnOutputBuffer o = new AsnOutputBuffer();
        e.encode(o);
        return o.toByteArray();
    }

    @Test
    void encodesAndDecodesAtAnOffset() throws Exception {
        SequenceType s = new SequenceType();
        s.firstElement.value = 3;
        s.secondElement.value = "abc".getBytes();
        s.tailElement.value = new byte[] { 1, 2 };
        byte[] der = encode(s);
        // The exact encoded bytes are pinned, so any change to tags, lengths or field order fails
        // here.
        assertEquals("300c020103040361626380020102", HEX.formatHex(der));

        // Five padding bytes go before the encoding and three after it. decode must start at 5,
        // return 5 + der.length and ignore the trailing bytes.
        byte[] buf = new byte[5 + der.length + 3];
        System.arraycopy(der, 0, buf, 5, der.length);
        SequenceType back = new SequenceType();
        assertEquals(5 + der.length, back.decode(buf, 5));
        assertTrue(back.decoded);
        assertEquals(3, back.firstElement.value);
        assertEquals("abc", new String(back.secondElement.value));
        assertArrayEquals(new byte[] { 1, 2 }, back.tailElement.value);
    }

    @Test
    void objectIdentifierTailAndLongLengths() throws Exception {
        SequenceType s = new SequenceType(new ObjectIdentifier("1.2.840.113549.1.7.1"));
        s.firstElement.value = -129;
        // A 300-byte string needs long-form lengths for both itself and the enclosing sequence, so
        // only the head and the tail are compared and the zero bytes in between are skipped.
        s.secondElement.value = new byte[300];
        byte[] der = encode(s);
        assertEquals("308201410202ff7f0482012c", HEX.formatHex(der, 0, 12));
        assertEquals("a00b06092a864886f70d010701", HEX.formatHex(der, der.length - 13, der.length));

        // The empty ObjectIdentifier receives the decoded dotted value.
        SequenceType back = new SequenceType(new ObjectIdentifier());
        assertEquals(der.length, back.decode(der, 0));
        assertTrue(back.decoded);
        assertEquals(-129, back.firstElement.value);
        assertEquals(300, back.secondElement.value.length);
        assertEquals("1.2.840.113549.1.7.1", back.tailElement.oid.value);
    }

    @Test
    void bytesNotHoldingTheSequenceAreNotDecoded() throws Exception {
        byte[] der = encode(new SequenceType());
        SequenceType back = new SequenceType();
        // A truncated encoding leaves decoded false instead of throwing.
        back.decode(Arrays.copyOf(der, der.length - 1), 0);
        assertFalse(back.decoded);
        // an implicit [0] tail where the explicit one with an identifier is expected
        SequenceType withOid = new SequenceType(new ObjectIdentifier());
        withOid.decode(der, 0);
        assertFalse(withOid.decoded);
        // An identifier whose first arc is 3 is outside the 0 to 2 range that identifier encoding
        // allows, so encode throws AppException.
        assertThrows(AppException.class, () -> encode(new SequenceType(new ObjectIdentifier("3.1"))));
    }
}
