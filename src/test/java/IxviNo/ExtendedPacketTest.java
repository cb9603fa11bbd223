/*
 * Checks ExtendedPacket parsing and serializing, EmptyPacket's serialization, and PayloadReader
 * reading records from a MessageReader. An ExtendedPacket is built with a function that turns each
 * field's index and bytes into a value. parse passes every field through that function, so
 * getFields returns those values in order.
 */
package IxviNo;

import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.nio.charset.StandardCharsets;
import org.junit.jupiter.api.Test;

class ExtendedPacketTest {

    private static byte[] text(String s) {
        return s.getBytes(StandardCharsets.UTF_8);
    }

    @Test
    void parsesFieldsAndSerializesBackAsCommand9() {
        ByteStream fields = new ByteStream();
        fields.writeBytes(text("ODETTE"));
        fields.writeBytes(text("file.txt"));
        ByteStream data = new ByteStream();
        data.writeBytes(fields.toByteArray());
        byte[] body = data.toByteArray();
        // The packet is an 8-byte header followed by the body: byte 0 is 9, and byte 7 carries the
        // body length, which fits in one byte here.
        byte[] packet = new byte[8 + body.length];
        packet[0] = 9;
        packet[1] = 4;
        packet[3] = 2;
        packet[7] = (byte) body.length;
        System.arraycopy(body, 0, packet, 8, body.length);

        ExtendedPacket parsed = new ExtendedPacket((i, b) -> i + ":" + new String(b, StandardCharsets.UTF_8));
        parsed.parse(packet);
        assertEquals(java.util.List.of("0:ODETTE", "1:file.txt"), parsed.getFields());
        assertTrue(parsed.isFlagged());
        // Serializing the parsed packet gives back exactly the bytes it was parsed from.
        assertArrayEquals(packet, parsed.serialize());
    }

    @Test
    void newPacketSerializesEmptyPayloadAsCommand9() {
        // A packet built with no converter and never parsed still serializes, to 12 bytes, and
        // parsing those bytes yields no fields and no flag.
        byte[] packet = new ExtendedPacket(null).serialize();
        assertArrayEquals(new byte[] { 9, 0, 0, 0, 0, 0, 0, 4, 0, 0, 0, 0 }, packet);
        ExtendedPacket parsed = new ExtendedPacket(null);
        parsed.parse(packet);
        assertFalse(parsed.isFlagged());
        assertTrue(parsed.getFields().isEmpty());
        // EmptyPacket serializes to 8 zero bytes.
        assertArrayEquals(new byte[8], new EmptyPacket().serialize());
    }

    @Test
    void payloadReaderReadsRecordsAndSkipsUnreadValues() throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        // a record with an extra value after the payload and its length, then a plain record
        out.writeInt(15);
        out.writeInt(3);
        out.write(text("abc"));
        out.writeInt(3);
        out.writeInt(77);
        out.writeInt(8);
        out.writeInt(0);
        out.writeInt(0);
        // Each record starts with a size: 15 is 4 + 3 + 4 + 4, covering 3, "abc", 3 and 77, and
        // the second record's 8 covers its two zero ints. Reading the second record right after
        // the first shows the unread 77 is skipped.
        MessageReader reader = new MessageReader(bytes.toByteArray());
        PayloadReader first = new PayloadReader();
        first.readPayload(reader);
        assertArrayEquals(text("abc"), first.payload);
        assertEquals(3, first.length);
        PayloadReader second = new PayloadReader();
        second.readPayload(reader);
        // An empty payload gives a zero-length array.
        assertEquals(0, second.payload.length);
        assertEquals(0, second.length);
    }
}
