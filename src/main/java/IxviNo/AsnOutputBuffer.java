package IxviNo;

import java.io.ByteArrayOutputStream;

/*
 * Collects DER bytes; wrapWithTag turns what is written so far into the content of one element.
 */
class AsnOutputBuffer extends ByteArrayOutputStream {

    @Override
    public void write(byte[] b) {
        write(b, 0, b.length);
    }

    // Replaces the bytes written so far with an element of the given tag holding them.
    public void wrapWithTag(int tag) {
        byte[] content = toByteArray();
        reset();
        write(tag);
        int len = content.length;
        if (len < 0x80) {
            write(len);
        } else {
            int n = (39 - Integer.numberOfLeadingZeros(len)) / 8;   // bytes the length takes
            write(0x80 | n);
            for (int i = n - 1; i >= 0; i--)
                write(len >>> (8 * i));
        }
        write(content);
    }
}
