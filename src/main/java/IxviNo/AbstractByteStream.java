package IxviNo;

/*
 * An item read from bytes that arrive in pieces and written back out.
 */
abstract class AbstractByteStream {
  // Set once the whole item has been read
  protected boolean finished = false;

  // Writes the item's bytes to stream.
  public abstract void write(ByteOutput stream) throws ProtocolException;

  // Reads from buffer at pos; returns the position after the bytes taken.
  public abstract int process(byte[] buffer, int pos) throws ProtocolException;
}
