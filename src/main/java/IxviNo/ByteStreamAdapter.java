package IxviNo;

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
      this.buffer = ByteUtils.copyRange(buffer, start, pos - start);
    } else {
      byte[] ext = new byte[this.buffer.length + pos - start];
      ArrayUtils.copy(this.buffer, 0, ext, 0, this.buffer.length);
      ArrayUtils.copy(buffer, start, ext, this.buffer.length, pos - start);
      this.buffer = ext;
    }

    finished = codec.finished;
    return pos;
  }
}
