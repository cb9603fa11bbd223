package IxviNo;

class PayloadReader {

    public byte[] payload = new byte[0];

    public int length = 0;

    /**
     * Reads the bytes, then an int, both in one record; length comes from the stream, not from
     * payload.length.
     */
    public void readPayload(MessageReader stream) {
        stream.beginRecord();
        payload = stream.readBytes();
        length = stream.readInt();
        stream.endRecord();
    }
}
