package IxviNo;

/*
 * The session parameters an OFTP SSID carries: the exchange buffer size (SSIDSDEB) and the
 * connection type (SSIDSR: 0 send and receive, 1 send only, 2 receive only).
 */
public class OftpExchangeParameters {
	private static final String SEND_RECEIVE = "BSR";
	private int bufferSize;
	private int connectionType;

	public OftpExchangeParameters(int bufferSize, int connectionType) {
		this.bufferSize = bufferSize;
		this.connectionType = connectionType;
	}

	public int getBufferSize() {
		return bufferSize;
	}

	public void setBufferSize(int bufferSize) {
		this.bufferSize = bufferSize;
	}

	public int getConnectionType() {
		return connectionType;
	}

	public void setConnectionType(int connectionType) {
		this.connectionType = connectionType;
	}

	char getSendReceive() {
		return SEND_RECEIVE.charAt(connectionType);
	}

	void setSendReceive(char sendReceive) {
		connectionType = SEND_RECEIVE.indexOf(sendReceive);
	}
}
