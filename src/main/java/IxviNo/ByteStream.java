package IxviNo;

import java.io.ByteArrayOutputStream;

/*
 * A byte buffer written and read in the MessageReader format: writeBytes puts a 4-byte
 * length before the bytes, readBytes reads them back.
 */
class ByteStream extends MessageReader {
	private final ByteArrayOutputStream out = new ByteArrayOutputStream();

	public ByteStream() {
		super(new byte[0]);
	}

	public ByteStream(byte[] data) {
		super(data);
	}

	public void writeBytes(byte[] data) {
		int length = data == null ? 0 : data.length;
		out.write(length >>> 24);
		out.write(length >>> 16);
		out.write(length >>> 8);
		out.write(length);
		if (length > 0)
			out.write(data, 0, length);
	}

	public byte[] toByteArray() {
		return out.toByteArray();
	}
}
