/*
 * Tests that ByteStreamAdapter reads one tag-length-value element from bytes fed in pieces, keeps
 * it, and stops at its end. process returns how many bytes of the piece it took, and finished
 * turns true once the element is whole. written collects what the adapter hands to its consumer.
 */
package IxviNo;

import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayOutputStream;
import java.util.Arrays;
import org.junit.jupiter.api.Test;

class ByteStreamAdapterTest {

    /**
     * Before any input the adapter writes nothing.
     */
    static byte[] written(ByteStreamAdapter adapter) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        adapter.write(out::writeBytes);
        return out.toByteArray();
    }

    @Test
    void keepsTheElementTakenAcrossPieces() {
        // OCTET STRING with a long-form length (0x81 0x90 = 144 bytes), then the next element
        byte[] element = new byte[3 + 144];
        element[0] = 0x04;
        element[1] = (byte) 0x81;
        element[2] = (byte) 0x90;
        Arrays.fill(element, 3, element.length, (byte) 0x5a);
        byte[] stream = Arrays.copyOf(element, element.length + 2);
        stream[element.length] = 0x05; // NULL follows

        ByteStreamAdapter adapter = new ByteStreamAdapter();
        assertEquals(0, written(adapter).length);
        // The element is 147 bytes, so when feeding two bytes at a time it ends inside the piece
        // starting at 146. process takes 1 byte there and end becomes 146 + 1 = 147. Earlier
        // pieces are taken whole and the last one not at all.
        int end = -1;
        for (int start = 0; start < stream.length; start += 2) {
            byte[] piece = Arrays.copyOfRange(stream, start, Math.min(start + 2, stream.length));
            int pos = adapter.process(piece, 0);
            if (adapter.finished && end < 0) {
                end = start + pos;
            } else {
                assertEquals(adapter.finished ? 0 : piece.length, pos);
            }
        }
        assertEquals(element.length, end);
        assertArrayEquals(element, written(adapter));
    }

    @Test
    void highTagNumberAndEmptyContent() {
        ByteStreamAdapter adapter = new ByteStreamAdapter();
        // The leading 0x9f puts the tag number in the following bytes (0x81 then 0x01), and length
        // 0x00 ends the element after 4 bytes, so the trailing 0x30 is not taken.
        byte[] stream = {(byte) 0x9f, (byte) 0x81, 0x01, 0x00, 0x30};
        assertEquals(4, adapter.process(stream, 0));
        assertTrue(adapter.finished);
        assertArrayEquals(Arrays.copyOf(stream, 4), written(adapter));
    }

    @Test
    void indefiniteLengthIsRefused() {
        // 0x80 in the length position is the indefinite form, which the adapter refuses with code
        // 701.
        ProtocolException e = assertThrows(ProtocolException.class,
                () -> new ByteStreamAdapter().process(new byte[] {0x30, (byte) 0x80, 0, 0}, 0));
        assertEquals(701, e.getCode());
    }
}
