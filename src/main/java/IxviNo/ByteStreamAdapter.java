/*
 * Passes incoming bytes through a ByteCodec and keeps a copy of every byte the codec consumes.
 * Once bytes have been captured, write replays them as they were; before that, it asks the codec
 * to write itself.
 */
package IxviNo;

import java.util.Arrays;

class ByteStreamAdapter extends AbstractByteStream {
  byte[] buffer = null;
  ByteCodec codec = new ByteCodec();

  @Override
  public void write(ByteOutput stream) throws ProtocolException {
    if (buffer != null) {
      stream.write(buffer);
    } else {
      codec.write(stream);
    }
  }

  @Override
  public int process(byte[] buffer, int pos) throws ProtocolException {
    if (finished) {
      return pos;
    }

    int start = pos;
    pos = codec.process(buffer, pos);
    if (this.buffer == null) {
      this.buffer = Arrays.copyOfRange(buffer, start, pos);
    } else {
      // Grows the capture by this call's consumed span, e.g. 4 kept bytes plus start 10 and pos 13
      // give a 7-byte array.
      byte[] ext = new byte[this.buffer.length + pos - start];
      System.arraycopy(this.buffer, 0, ext, 0, this.buffer.length);
      System.arraycopy(buffer, start, ext, this.buffer.length, pos - start);
      this.buffer = ext;
    }

    finished = codec.finished;
    return pos;
  }
}
