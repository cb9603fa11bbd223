package IxviNo;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.Socket;
import java.nio.charset.StandardCharsets;

/*
 * One OFTP 2 connection of an OftpServerConnection (the responder side, RFC 5024). Commands
 * travel in stream transmission buffers (a 4-byte header: version 1, flags, 24-bit length).
 * The session sends its ready message (SSRM), reads the peer's SSID, reports it to the
 * listener and answers with its own SSID; ESID from the peer ends the session, and a CD
 * with nothing to send makes it end the session with ESID. It keeps its settings.
 */
public class OftpSession extends ServerSession {
	private final OftpServerConnection owner;

	private String serverSfidCode = "";
	private String serverSsidCode = "";
	private String serverPassword = "";
	private String tempPath = "";
	private boolean signNerpCreator = true;
	private String receivedFileNameFormat = "";
	private int receiptHashAlgorithm = 0;
	private int fileHashAlgorithm = 0;
	private int certificateType = 0;
	private String certificateStore = "";
	private int certificateStoreType = 0;
	private String certificatePassword = "";
	private String certificateSubject = "";
	private int creditCount = 64;
	private String fileDescription = "";
	private boolean cdAfterSendEndResponse = false;
	private boolean allowRetry = false;
	private boolean retry = false;
	private int outgoingErpReasonCode = 0;
	private String outgoingErpReasonText = "";
	private String sendingFileDateTime = "";
	private final OftpExchangeParameters exchangeParameters = new OftpExchangeParameters(4096, 0);
	private final OftpExchangeParameters receivedParameters = new OftpExchangeParameters(0, 0);
	private final OftpVirtualFile receivedFile = new OftpVirtualFile();
	private String receivedFileName = "";
	// The responder listens first; CD hands the turn to speak over
	private boolean speaker = false;

	public OftpSession(OftpServerConnection server, Socket socket, Object lock, String mode) {
		super(server, socket, lock, mode);
		owner = server;
	}

	@Override
	protected void serve() throws IOException {
		String endReason = "Connection closed";
		try {
			send("IODETTE FTP READY \r");
			String ssid = receive();
			if (ssid == null)
				return;
			if (!ssid.startsWith("X") || ssid.length() < 61) {
				endReason = endSession(1, "Command not recognised");
				return;
			}
			startSession(ssid);
			while (true) {
				String command = receive();
				if (command == null)
					return;
				if (command.startsWith("F")) {
					int textLength = Integer.parseInt(command.substring(3, 6).trim());
					endReason = "ESID " + command.substring(1, 3) + " " + command.substring(6, 6 + textLength);
					return;
				} else if (command.startsWith("R")) {
					// CD: our turn to speak, with no file to send
					speaker = true;
					endReason = endSession(0, "");
					return;
				} else {
					endReason = endSession(1, "Command not recognised");
					return;
				}
			}
		} finally {
			owner.forwardSessionEvent("EndSession", id, serverSsidCode, "", "", new boolean[1], new String[1],
					new boolean[1], new int[1], new String[] { endReason });
		}
	}

	// Reads the peer's SSID, tells the listener and answers with this side's SSID
	private void startSession(String ssid) throws IOException {
		String remoteId = ssid.substring(2, 27).trim();
		String remotePassword = ssid.substring(27, 35).trim();
		receivedParameters.setBufferSize(Integer.parseInt(ssid.substring(35, 40).trim()));
		receivedParameters.setSendReceive(ssid.charAt(40));
		int credit = Math.min(creditCount, Integer.parseInt(ssid.substring(44, 47).trim()));
		boolean[] isBuffered = { ssid.charAt(41) == 'Y' };
		String[] subaddress = { ssid.substring(52, 60).trim() };
		boolean[] isReceipt = { ssid.charAt(42) == 'Y' };
		int[] bufferSize = { Math.min(exchangeParameters.getBufferSize(), receivedParameters.getBufferSize()) };
		owner.forwardSessionEvent("StartSession", id, serverSsidCode, remoteId, remotePassword, isBuffered,
				subaddress, isReceipt, bufferSize, new String[] { ssid });
		send("X5" + field(serverSsidCode, 25) + field(serverPassword, 8) + number(bufferSize[0], 5)
				+ exchangeParameters.getSendReceive() + "NNN" + number(credit, 3) + "N" + field("", 12) + "\r");
	}

	// Sends ESID with the reason and gives the reason text for the end event
	private String endSession(int reason, String text) throws IOException {
		send("F" + number(reason, 2) + number(text.length(), 3) + text + "\r");
		return "ESID " + number(reason, 2) + " " + text;
	}

	private static String field(String value, int length) {
		return String.format("%-" + length + "." + length + "s", value);
	}

	private static String number(int value, int length) {
		return String.format("%0" + length + "d", value);
	}

	private synchronized void send(String command) throws IOException {
		byte[] body = command.getBytes(StandardCharsets.ISO_8859_1);
		int length = body.length + 4;
		ByteArrayOutputStream buffer = new ByteArrayOutputStream();
		buffer.write(0x10);
		buffer.write(length >>> 16);
		buffer.write(length >>> 8);
		buffer.write(length);
		buffer.write(body);
		out.write(buffer.toByteArray());
		out.flush();
		owner.forwardMessageEvent("Session " + id + " sent: " + command.trim());
	}

	// The next command, or null when the peer has left
	private String receive() throws IOException {
		byte[] header = in.readNBytes(4);
		if (header.length < 4)
			return null;
		int length = ((header[1] & 0xff) << 16) | ((header[2] & 0xff) << 8) | (header[3] & 0xff);
		byte[] body = in.readNBytes(length - 4);
		String command = new String(body, StandardCharsets.ISO_8859_1);
		owner.forwardMessageEvent("Session " + id + " received: " + command.trim());
		return command;
	}

	// The speaker hands the turn to speak to the peer (CD)
	public void changeDirection() {
		if (!speaker)
			return;
		try {
			send("R");
			speaker = false;
		} catch (IOException e) {
			owner.fireError(677, ServiceException.describe(e));
		}
	}

	public String config(String request) throws ServiceException {
		RequestParameter p = new RequestParameter(request);
		if (p.is("SendingFileDateTime")) {
			if (p.isGet())
				return sendingFileDateTime;
			sendingFileDateTime = p.getValue();
		} else if (p.is("ReceivedFileDateTime") && p.isGet()) {
			return receivedFile.getDateTime();
		} else {
			throw new ServiceException(601, "Unknown setting: " + p.getName());
		}
		return "";
	}

	public String getServerSfidCode() {
		return serverSfidCode;
	}

	public void setServerSfidCode(String serverSfidCode) {
		this.serverSfidCode = serverSfidCode;
	}

	public String getServerSsidCode() {
		return serverSsidCode;
	}

	public void setServerSsidCode(String serverSsidCode) {
		this.serverSsidCode = serverSsidCode;
	}

	public String getServerPassword() {
		return serverPassword;
	}

	public void setServerPassword(String serverPassword) {
		this.serverPassword = serverPassword;
	}

	public String getTempPath() {
		return tempPath;
	}

	public void setTempPath(String tempPath) {
		this.tempPath = tempPath;
	}

	public void setSignNerpCreator(boolean signNerpCreator) {
		this.signNerpCreator = signNerpCreator;
	}

	public String getReceivedFileNameFormat() {
		return receivedFileNameFormat;
	}

	public void setReceivedFileNameFormat(String receivedFileNameFormat) {
		this.receivedFileNameFormat = receivedFileNameFormat;
	}

	public void setReceiptHashAlgorithm(int receiptHashAlgorithm) {
		this.receiptHashAlgorithm = receiptHashAlgorithm;
	}

	public int getFileHashAlgorithm() {
		return fileHashAlgorithm;
	}

	public void setFileHashAlgorithm(int fileHashAlgorithm) {
		this.fileHashAlgorithm = fileHashAlgorithm;
	}

	public int getCertificateType() {
		return certificateType;
	}

	public void setCertificateType(int certificateType) {
		this.certificateType = certificateType;
	}

	public void setCertificateStore(String certificateStore) {
		this.certificateStore = certificateStore;
	}

	public void setCertificateStoreType(int certificateStoreType) {
		this.certificateStoreType = certificateStoreType;
	}

	public void setCertificatePassword(String certificatePassword) {
		this.certificatePassword = certificatePassword;
	}

	public void setCertificateSubject(String certificateSubject) {
		this.certificateSubject = certificateSubject;
	}

	public int getCreditCount() {
		return creditCount;
	}

	public void setCreditCount(int creditCount) {
		this.creditCount = creditCount;
	}

	public String getFileDescription() {
		return fileDescription;
	}

	public void setFileDescription(String fileDescription) {
		this.fileDescription = fileDescription;
	}

	public boolean getCdAfterSendEndResponse() {
		return cdAfterSendEndResponse;
	}

	public void setCdAfterSendEndResponse(boolean cdAfterSendEndResponse) {
		this.cdAfterSendEndResponse = cdAfterSendEndResponse;
	}

	public boolean getAllowRetry() {
		return allowRetry;
	}

	public void setAllowRetry(boolean allowRetry) {
		this.allowRetry = allowRetry;
	}

	public boolean getRetry() {
		return retry;
	}

	public void setRetry(boolean retry) {
		this.retry = retry;
	}

	public int getOutgoingErpReasonCode() {
		return outgoingErpReasonCode;
	}

	public void setOutgoingErpReasonCode(int outgoingErpReasonCode) {
		this.outgoingErpReasonCode = outgoingErpReasonCode;
	}

	public String getOutgoingErpReasonText() {
		return outgoingErpReasonText;
	}

	public void setOutgoingErpReasonText(String outgoingErpReasonText) {
		this.outgoingErpReasonText = outgoingErpReasonText;
	}

	public OftpExchangeParameters getExchangeParameters() {
		return exchangeParameters;
	}

	public OftpExchangeParameters getReceivedParameters() {
		return receivedParameters;
	}

	public OftpVirtualFile getReceivedFile() {
		return receivedFile;
	}

	public String getReceivedFileName() {
		return receivedFileName;
	}
}
