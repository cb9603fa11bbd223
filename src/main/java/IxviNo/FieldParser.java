package IxviNo;

import java.util.Vector;

/*
 * Reads a packet's fields: each field is a byte array with a 4-byte length before it;
 * the handler gives each field its value.
 */
class FieldParser {
	public static Vector parseFields(byte[] data, int offset, int count, FieldHandler handler) {
		Vector fields = new Vector();
		MessageReader reader = new MessageReader(data, offset);
		for (int i = 0; i < count; i++)
			fields.add(handler.parseField(i, reader.readBytes()));
		return fields;
	}
}
