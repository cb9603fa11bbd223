/*
 * Converts a packet between its fields and its wire bytes: serialize writes the header and then
 * the data, and parse reads them back.
 */
package IxviNo;

/*
 * A packet: an 8-byte header (command, flags, 2-byte field count, 4-byte data length,
 * big-endian) and its data.
 */
class OftpPacket {
	private int command = 0;
	private int flags = 0;
	private int fieldCount = 0;
	private byte[] data = new byte[0];

	public int getFlags() {
		return flags;
	}

	public int getFieldCount() {
		return fieldCount;
	}

	public byte[] getData() {
		return data;
	}

	public void setData(byte[] data) {
		this.data = data;
	}

	public void setCommand(int command) {
		this.command = command;
	}

	public byte[] serialize() {
		byte[] packet = new byte[8 + data.length];
		packet[0] = (byte) command;
		packet[1] = (byte) flags;
		// A field count of 300 is written as 0x01, 0x2C; only its low 16 bits are kept.
		packet[2] = (byte) (fieldCount >>> 8);
		packet[3] = (byte) fieldCount;
		for (int i = 0; i < 4; i++)
			packet[4 + i] = (byte) (data.length >>> (24 - 8 * i));
		System.arraycopy(data, 0, packet, 8, data.length);
		return packet;
	}

	public void parse(byte[] packet) {
		// The reader starts at offset 4, where the data length sits, to read the data that follows
		// it.
		MessageReader reader = new MessageReader(packet, 4);
		command = packet[0] & 0xff;
		flags = packet[1] & 0xff;
		fieldCount = ((packet[2] & 0xff) << 8) | (packet[3] & 0xff);
		data = reader.readBytes();
	}
}
