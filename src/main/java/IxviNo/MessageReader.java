package IxviNo;

/*
 * Reads big-endian values from a byte array: 4-byte ints, byte arrays with a 4-byte length
 * before them, and records (a 4-byte length, then the record's values).
 */
class MessageReader {
	protected byte[] buffer;
	protected int position;
	private final java.util.ArrayDeque<Integer> recordEnds = new java.util.ArrayDeque<Integer>();

	public MessageReader(byte[] data) {
		this(data, 0);
	}

	public MessageReader(byte[] data, int offset) {
		buffer = data;
		position = offset;
	}

	public int readInt() {
		int value = ((buffer[position] & 0xff) << 24) | ((buffer[position + 1] & 0xff) << 16)
				| ((buffer[position + 2] & 0xff) << 8) | (buffer[position + 3] & 0xff);
		position += 4;
		return value;
	}

	public byte[] readBytes() {
		int length = readInt();
		byte[] value = java.util.Arrays.copyOfRange(buffer, position, position + length);
		position += length;
		return value;
	}

	// Reads the record's length; endRecord then moves past the record, over values left unread.
	public void beginRecord() {
		int length = readInt();
		recordEnds.push(position + length);
	}

	public void endRecord() {
		position = recordEnds.pop();
	}
}
