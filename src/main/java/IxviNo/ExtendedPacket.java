package IxviNo;

import java.util.Vector;

/**
 * <p>
 * Packet whose payload carries a list of parsed fields.
 * </p>
 * 
 */
class ExtendedPacket extends OftpPacket {
	private byte[] payload = null;
	private Vector fields = new Vector();
	private FieldHandler handler = null;
	
	/**
	 * <p>
	 * Tells whether flag value 4 is set in the packet flags.
	 * </p>
	 * 
	 * @return boolean - whether the flag is set.
	 */
	public boolean isFlagged() {
		// Only bit 0x4 is tested; other bits are ignored, so a flags value of 0x6 still returns
		// true.
		return (getFlags() & 0x00000004) == 0x00000004;
	}
	
	public Vector getFields() {
		return fields;
	}
	
	public ExtendedPacket(FieldHandler handle) {
		super();
		
		handler = handle;
	}

	/**
	 * <p>
	 * Serialize the payload into a packet of command 9.
	 * </p>
	 * 
	 */
	@Override
	public byte[] serialize() {
		ByteStream out = new ByteStream();
		out.writeBytes(payload);

		// Command and data are set before the base serializer runs, so its output carries command
		// 9 and this payload.
		setCommand(9);
		setData(out.toByteArray());

		return super.serialize();
	}
	
	/**
	 * <p>
	 * Parse the payload that follows the packet header into fields.
	 * </p>
	 * 
	 */
	@Override
	public void parse(byte[] packet) {
		super.parse(packet);
		
		this.payload = new ByteStream(getData()).readBytes();
		// getFieldCount() is read after super.parse(), and field parsing starts at offset 0 of the
		// payload.
		fields = FieldParser.parseFields(this.payload, 0, getFieldCount(), handler);
	}	
}
