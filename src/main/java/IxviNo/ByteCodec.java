package IxviNo;

import java.io.ByteArrayOutputStream;

/*
 * Finds where one BER/DER element (tag, definite length, contents) ends in bytes that
 * arrive in pieces, and keeps the bytes it took. Indefinite lengths are refused.
 */
class ByteCodec {
  private static final int TAG = 0, TAG_MORE = 1, LENGTH = 2, LENGTH_MORE = 3, CONTENT = 4;

  boolean finished = false;
  private final ByteArrayOutputStream taken = new ByteArrayOutputStream();
  private int state = TAG;
  private int lengthBytes = 0;
  private long remaining = 0;

  // Takes bytes of the element from buffer at pos; returns the position after them.
  int process(byte[] buffer, int pos) throws ProtocolException {
    int start = pos;
    while (!finished && pos < buffer.length) {
      int b = buffer[pos] & 0xFF;
      if (state == CONTENT) {
        int n = (int) Math.min(remaining, buffer.length - pos);
        pos += n;
        remaining -= n;
        finished = remaining == 0;
        continue;
      }
      pos++;
      if (state == TAG) {
        state = (b & 0x1F) == 0x1F ? TAG_MORE : LENGTH;
      } else if (state == TAG_MORE) {
        state = (b & 0x80) != 0 ? TAG_MORE : LENGTH;
      } else if (state == LENGTH && b < 0x80) {
        remaining = b;
        state = CONTENT;
      } else if (state == LENGTH) {
        lengthBytes = b & 0x7F;
        if (lengthBytes == 0 || lengthBytes > 4) {
          throw new ProtocolException(701, "Unsupported element length form: 0x" + Integer.toHexString(b));
        }
        state = LENGTH_MORE;
      } else {
        remaining = (remaining << 8) | b;
        if (--lengthBytes == 0) {
          state = CONTENT;
        }
      }
      finished = state == CONTENT && remaining == 0;
    }
    taken.write(buffer, start, pos - start);
    return pos;
  }

  // Writes the bytes taken so far.
  void write(ByteOutput stream) throws ProtocolException {
    stream.write(taken.toByteArray());
  }
}
