package IxviNo;

/*
 * Hears the events of an OftpServerConnection. Array parameters carry values the listener may
 * change; a listener overrides only the events it wants.
 */
public interface OftpServerListener {
	default void onBlockEvent(String eventType, int connectionId, String ssid, String filename, String blockType,
			String origin, String destination, long offset, byte[] block) { }

	default void onCompleteEvent(String eventType, String sessionId, String filename, String id, String userData,
			String eanOriginator, int fileSize, String eanRecipient, String[] filenameList, String errorDesc, int err) { }

	default void onDataEvent(String eventType, int connectionId, byte[] messages, int payloadSize, String ssid) { }

	default void onErrorEvent(String eventType, int errorId, String message) { }

	default void onFileEvent(String eventType, String sessionId, String fileDescription, int fileSize,
			int[] creditsOffered, boolean[] receipt, int[] creditsRequested, String[] userData) { }

	// "ConnectionRequest": flag[0] false refuses the connection
	default void onFlagEvent(String eventType, int configId, boolean[] flag) { }

	default void onListEvent(String eventType, int connectionId, String[] items, String listType, String detail,
			String remoteId, String localId) { }

	default void onMessage(String message) { }

	default void onNoticeEvent(String eventType, int messageId, String message) { }

	default void onPairEvent(String eventType, String sessionId, String propertyId, int propertyContent) { }

	default void onReferenceEvent(String eventType, int referenceId, String reference, String data) { }

	/*
	 * "StartSession" when the peer's SSID arrives, "EndSession" when the session ends.
	 * isBuffered: buffer compression asked; subaddress: the peer's user data; isReceipt: restart asked;
	 * bufferSize: the exchange buffer size to answer with (may be lowered); responseText: the peer's
	 * SSID, or the reason the session ended.
	 */
	default void onSessionEvent(String eventType, String sessionId, String localId, String remoteId,
			String remotePassword, boolean[] isBuffered, String[] subaddress, boolean[] isReceipt, int[] bufferSize,
			String[] responseText) { }

	default void onStatusEvent(String eventType, int progressId, String message) { }

	/*
	 * "StartTransfer" when the peer's SFID arrives, "EndTransfer" when its EFID is accepted; direction 1:
	 * received. remoteId: the file's originator; id: its date-time stamp (CCYYMMDDHHMMSScccc); fileSize:
	 * the SFID's size in octets (1K blocks) at the start, the octets received at the end; compress: compressed.
	 */
	default void onTransferEvent(String event, int direction, String sessionId, String remoteId,
			String fileDescription, String format, String virtualFilename, int recordSize, String cipherSuite,
			long fileSize, String id, boolean[] compress) { }
}
