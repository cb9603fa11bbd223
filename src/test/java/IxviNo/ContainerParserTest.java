/*
 * Feeds BER-encoded bytes to ContainerParser through a subclass whose createChild makes a plain
 * ParseElement for each child. The parser accepts its input in any number of pieces: each parse
 * call returns how many bytes it consumed and sets done once the outer element is complete.
 * Afterwards the parser exposes the children with their tags and content, plus the outer header
 * and content lengths. Both definite and indefinite lengths are covered.
 */
package IxviNo;

import static org.junit.jupiter.api.Assertions.*;

import java.util.Arrays;
import java.util.HexFormat;

import org.junit.jupiter.api.Test;

class ContainerParserTest {

    // A SET whose children are any elements
    static class ElementSet extends ContainerParser {
        @Override
        protected ParseElement createChild() {
            return new ParseElement();
        }
    }

    private static byte[] hex(String s) {
        return HexFormat.of().parseHex(s.replace(" ", ""));
    }

    // Parses data in pieces of the given size
    private static ElementSet parseInPieces(byte[] data, int size) {
        ElementSet set = new ElementSet();
        for (int i = 0; i < data.length; i += size) {
            byte[] piece = Arrays.copyOfRange(data, i, Math.min(data.length, i + size));
            // Each piece must be consumed in full, because parseInPieces never hands the same
            // bytes back; the last piece may be shorter than size.
            assertEquals(piece.length, set.parse(piece, 0));
        }
        assertTrue(set.done, "piece size " + size);
        return set;
    }

    @Test
    void parsesADefiniteLengthSet() {
        byte[] data = hex("31 0b 02 01 05 04 02 68 69 31 00 04 00");
        byte[] withMore = Arrays.copyOf(data, data.length + 2);
        ElementSet whole = new ElementSet();
        // withMore is data plus two zero bytes, and parse returns 13, data's length, so it stops
        // at the end of the outer element and leaves the rest unread.
        assertEquals(data.length, whole.parse(withMore, 0));
        assertTrue(whole.done);

        for (ElementSet set : new ElementSet[] { whole, parseInPieces(data, 1) }) {
            assertEquals(4, set.childCount());
            // Header length plus content length accounts for every byte of the outer element,
            // whichever way it was fed.
            assertEquals(data.length, set.headerLength + set.contentLength);
            int[] tags = { 0x02, 0x04, 0x31, 0x04 };
            for (int i = 0; i < 4; i++)
                assertEquals(tags[i], set.getChild(i).tag);
            assertArrayEquals(new byte[] { 5 }, set.getChild(0).content);
            assertEquals("hi", new String(set.getChild(1).content));
        }
    }

    @Test
    void parsesAnIndefiniteLengthSetInAnyPieces() {
        byte[] data = hex("31 80 02 01 05 24 80 04 01 41 04 01 42 00 00 04 81 80"
                + "00".repeat(128) + "00 00");
        // Every piece size from 1 to the whole length is tried, so each header, length and end
        // marker gets split at every possible point.
        for (int size = 1; size <= data.length; size++) {
            ElementSet set = parseInPieces(data, size);
            assertEquals(3, set.childCount(), "piece size " + size);
            assertEquals(data.length, set.headerLength + set.contentLength);
            ParseElement constructed = set.getChild(1);
            // The indefinite-length child keeps its nested elements' bytes as content, without the
            // two zero bytes that close it.
            assertTrue(constructed.indefiniteLength);
            assertArrayEquals(hex("04 01 41 04 01 42"), constructed.content);
            // The last child's length is in BER long form, 81 80: one length byte follows, and
            // 0x80 is 128.
            assertEquals(128, set.getChild(2).content.length);
        }
    }

    @Test
    void emptyIndefiniteSetAndWrongTag() {
        assertEquals(0, parseInPieces(hex("31 80 00 00"), 1).childCount());
        // A SET parser given a different outer tag (0x30 is SEQUENCE) throws
        // IllegalArgumentException.
        assertThrows(IllegalArgumentException.class, () -> new ElementSet().parse(hex("30 00"), 0));
    }
}
