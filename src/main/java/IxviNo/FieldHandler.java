package IxviNo;

/*
 * Turns the bytes of one packet field into the field's value.
 */
interface FieldHandler {
	Object parseField(int index, byte[] data);
}
