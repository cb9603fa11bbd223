/*
 * Converts an ASN.1 OBJECT IDENTIFIER between its dotted text and its encoded content bytes.
 * encode parses the arcs, checks the first two, packs them into one number and writes every arc in
 * base 128 before wrapping the result with the tag; decodeContent reverses this and splits the
 * first number back into two arcs.
 */
package IxviNo;

import java.io.ByteArrayOutputStream;

/*
 * An ASN.1 OBJECT IDENTIFIER, held in its dotted form ("1.2.840.113549").
 */
class ObjectIdentifier extends AsnElement {
    String value;

    public ObjectIdentifier() {
        this("");
    }

    public ObjectIdentifier(String value) {
        tag = 0x06;
        this.value = value;
    }

    @Override
    public void encode(AsnOutputBuffer o) throws AppException {
        // A part that is empty or not a number fails the check below; this includes the empty
        // default value.
        String[] parts = value.split("\\.");
        long[] arcs = new long[parts.length];
        try {
            for (int i = 0; i < parts.length; i++)
                arcs[i] = Long.parseLong(parts[i]);
        } catch (NumberFormatException e) {
            arcs = null;
        }
        if (arcs == null || arcs.length < 2 || arcs[0] < 0 || arcs[0] > 2 || arcs[1] < 0
                || (arcs[0] < 2 && arcs[1] > 39))
            throw new AppException(1, "Invalid object identifier: " + value);
        AsnOutputBuffer content = new AsnOutputBuffer();
        // The first two arcs share one number: 1.2 gives 1*40+2 = 42.
        writeArc(content, arcs[0] * 40 + arcs[1]);
        for (int i = 2; i < arcs.length; i++) {
            if (arcs[i] < 0)
                throw new AppException(1, "Invalid object identifier: " + value);
            writeArc(content, arcs[i]);
        }
        content.wrapWithTag(tag);
        o.write(content.toByteArray());
    }

    // An arc in base 128, high groups first, all but the last with the top bit set.
    private static void writeArc(ByteArrayOutputStream o, long arc) {
        int shift = 0;
        // Finds the highest 7-bit group. For 840 the loop stops at shift 7, so 0x86 and then 0x48
        // are written.
        while ((arc >>> (shift + 7)) != 0)
            shift += 7;
        for (; shift > 0; shift -= 7)
            o.write((int) (0x80 | (arc >>> shift) & 0x7F));
        o.write((int) (arc & 0x7F));
    }

    @Override
    protected int decodeContent(byte[] bytes, int start) {
        StringBuilder sb = new StringBuilder();
        long arc = 0;
        int pos = start;
        while (pos < contentEnd) {
            int b = bytes[pos++] & 0xFF;
            arc = (arc << 7) | (b & 0x7F);
            if ((b & 0x80) != 0)
                continue;
            if (sb.length() == 0) {
                // Arcs 0 and 1 only take second arcs below 40, so a value of 80 or more belongs to
                // arc 2: 180 decodes as 2.100.
                int first = (int) Math.min(arc / 40, 2);
                sb.append(first).append('.').append(arc - 40L * first);
            } else {
                sb.append('.').append(arc);
            }
            arc = 0;
        }
        if (sb.length() == 0 || (bytes[contentEnd - 1] & 0x80) != 0)
            return start;   // empty, or the last arc is cut off
        value = sb.toString();
        return finishDecode(bytes, pos);
    }
}
