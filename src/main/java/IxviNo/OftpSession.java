package IxviNo;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;

/*
 * One OFTP 2 connection of an OftpServerConnection (the responder side, RFC 5024). Commands
 * travel in stream transmission buffers (a 4-byte header: version 1, flags, 24-bit length).
 * The session sends its ready message (SSRM), reads the peer's SSID, reports it to the
 * listener and answers with its own SSID; ESID from the peer ends the session. It receives
 * files (SFID, DATA, EFID) into TempPath, unencrypted and uncompressed; a CD makes it send an
 * end-to-end response for each file received and, with nothing to send, end the session with
 * ESID. It keeps its settings.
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
	// The file being received: its SFID, stream and counts; the SFIDs of the files received
	private String sfid = "";
	private OutputStream file = null;
	private long records = 0;
	private long units = 0;
	private int buffers = 0;
	private final List<String> receivedFiles = new ArrayList<String>();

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
			// startSession reads fixed fields up to offset 60, so a shorter SSID, or a command
			// that is not an SSID, gets ESID reason 1 instead.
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
					// ESID layout: reason at 1-3, text length at 3-6, text after. For example,
					// "F00000" gives reason 00, length 0 and the end reason "ESID 00 ".
					int textLength = Integer.parseInt(command.substring(3, 6).trim());
					endReason = "ESID " + command.substring(1, 3) + " " + command.substring(6, 6 + textLength);
					return;
				} else if (command.startsWith("H") && command.length() >= 165) {
					startFile(command);
				} else if (command.startsWith("D") && file != null) {
					// ISO-8859-1 maps each byte to one char and back, so the octets come back
					// unchanged.
					receiveData(command.getBytes(StandardCharsets.ISO_8859_1));
				} else if (command.startsWith("T") && file != null) {
					endFile(command);
				} else if (command.startsWith("R")) {
					// CD: our turn to speak: an end-to-end response for each file received (the peer
					// answers each with RTR), then no file to send
					speaker = true;
					for (String received : receivedFiles) {
						send(endResponse(received));
						// The reply to each EERP or NERP is read but not checked. If the peer
						// leaves here, the session ends without an ESID.
						if (receive() == null)
							return;
					}
					endReason = endSession(0, "");
					return;
				} else {
					endReason = endSession(1, "Command not recognised");
					return;
				}
			}
		} finally {
			// a file the peer did not end is incomplete
			if (file != null) {
				// An open file here means its EFID never came.
				file.close();
				if (owner.isDeleteOnError())
					Files.deleteIfExists(Paths.get(receivedFileName));
			}
			// This event always fires. Its reason stays "Connection closed" when the peer left
			// without an ESID.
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
		// Credit is the smaller of this side's count and the peer's.
		creditCount = Math.min(creditCount, Integer.parseInt(ssid.substring(44, 47).trim()));
		boolean[] isBuffered = { ssid.charAt(41) == 'Y' };
		String[] subaddress = { ssid.substring(52, 60).trim() };
		boolean[] isReceipt = { ssid.charAt(42) == 'Y' };
		// The one-element arrays let the listener replace the values. bufferSize[0] after the
		// event is what goes into the answer.
		int[] bufferSize = { Math.min(exchangeParameters.getBufferSize(), receivedParameters.getBufferSize()) };
		owner.forwardSessionEvent("StartSession", id, serverSsidCode, remoteId, remotePassword, isBuffered,
				subaddress, isReceipt, bufferSize, new String[] { ssid });
		// The answer is 2+25+8+5+1+3+3+1+12+1 = 61 characters, the same minimum this side demands
		// of the peer.
		send("X5" + field(serverSsidCode, 25) + field(serverPassword, 8) + number(bufferSize[0], 5)
				+ exchangeParameters.getSendReceive() + "NNN" + number(creditCount, 3) + "N" + field("", 12) + "\r");
	}

	// Sends ESID with the reason and gives the reason text for the end event
	private String endSession(int reason, String text) throws IOException {
		// For example, endSession(1, "Command not recognised") sends "F01022Command not
		// recognised\r".
		send("F" + number(reason, 2) + text(text) + "\r");
		return "ESID " + number(reason, 2) + " " + text;
	}

	// SFID: tells the listener, then accepts the file (SFPA, restart position 0) when it can be
	// created in TempPath under the name ReceivedFileNameFormat gives, or refuses it (SFNA)
	private void startFile(String command) throws IOException {
		sfid = command;
		// The length at 162-165 counts octets, and those octets are decoded as UTF-8.
		String description = new String(sfid.substring(165, 165 + Integer.parseInt(sfid.substring(162, 165).trim()))
				.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8);
		// The SFID gives the size in 1024-octet units, so 3 becomes 3072.
		forwardTransfer("StartTransfer", description, Long.parseLong(sfid.substring(112, 125).trim()) * 1024);
		// The virtual file name at 1-27, trimmed, replaces %VirtualFileName%.
		Path path = Paths.get(tempPath, receivedFileNameFormat.replace("%VirtualFileName%", sfid.substring(1, 27).trim()));
		try {
			// the file stays inside TempPath
			if (!path.toAbsolutePath().normalize().startsWith(Paths.get(tempPath).toAbsolutePath().normalize()))
				throw new IOException("The file name leaves TempPath.");
			file = Files.newOutputStream(path);
		} catch (IOException e) {
			// SFNA 12: access method failure, not to be retried
			send("312N" + text("Cannot create the file: " + ServiceException.describe(e)));
			return;
		}
		// The counts start over for each file.
		records = units = buffers = 0;
		receivedFileName = path.toString();
		String dateTime = LocalDateTime.parse(sfid.substring(30, 44), DateTimeFormatter.ofPattern("uuuuMMddHHmmss"))
				.format(DateTimeFormatter.ofPattern(owner.getVirtualFileDateFormat()));
		// The cipher suite at 157-159 is kept only when bit 0 of the two-digit security level at
		// 155-157 is set. For example, "01" or "03" sets it and "02" does not.
		boolean encrypted = (Integer.parseInt(sfid.substring(155, 157)) & 1) != 0;
		receivedFile.set(description, encrypted ? Integer.parseInt(sfid.substring(157, 159)) : 0, dateTime);
		// This is SFPA with a 17-digit restart position of zero, so every file is received from
		// its start.
		send("2" + number(0, 17));
	}

	// DATA: each subrecord (a header octet: end-of-record flag, compression flag, 6-bit count)
	// written to the file in order; CDT after each CreditCount buffers
	private void receiveData(byte[] data) throws IOException {
		// Counting starts at 1, past the 'D'. Each subrecord is a header octet and then its count
		// of octets. For example, a header of 0x85 means 5 octets that end a record, and the next
		// header comes 6 octets on.
		for (int i = 1; i < data.length; i += 1 + (data[i] & 0x3f)) {
			file.write(data, i + 1, data[i] & 0x3f);
			units += data[i] & 0x3f;
			if ((data[i] & 0x80) != 0)
				records++;
		}
		// With creditCount 64, a CDT goes out after buffers 64, 128 and so on.
		if (++buffers % creditCount == 0)
			send("C  ");
	}

	// EFID: the record count (none for formats U and T) and octet count checked against what came
	private void endFile(String efid) throws IOException {
		file.close();
		file = null;
		// Only formats F and V count records, so for U and T the EFID must give 0.
		long recordCount = "FV".indexOf(sfid.charAt(106)) >= 0 ? records : 0;
		// The EFID gives the record count at 1-18 and the octet count at 18-35. A wrong octet
		// count (11) is reported before a wrong record count (10).
		int reason = Long.parseLong(efid.substring(18, 35).trim()) != units ? 11
				: Long.parseLong(efid.substring(1, 18).trim()) != recordCount ? 10 : 0;
		if (reason == 0) {
			// This is EFPA, with N for no change of direction.
			send("4N");
			// The SFID is kept so that a later CD can answer this file with EERP or NERP.
			receivedFiles.add(sfid);
			forwardTransfer("EndTransfer", receivedFile.getDescription(), units);
		} else {
			if (owner.isDeleteOnError())
				Files.deleteIfExists(Paths.get(receivedFileName));
			send("5" + number(reason, 2) + text(reason == 11 ? "Invalid byte count" : "Invalid record count"));
		}
	}

	// Tells the listener of the file being received, with the values of its SFID
	private void forwardTransfer(String event, String description, long fileSize) {
		// The sizes passed are octets: the declared size times 1024 at StartTransfer, the octets
		// received at EndTransfer.
		owner.forwardTransferEvent(event, 1, id, sfid.substring(81, 106).trim(), description, sfid.substring(106, 107),
				sfid.substring(1, 27).trim(), Integer.parseInt(sfid.substring(107, 112).trim()), sfid.substring(157, 159),
				fileSize, sfid.substring(30, 48), new boolean[] { sfid.charAt(159) == '1' });
	}

	// EERP for a file received, or NERP with OutgoingERPReasonCode and its text; no hash, no signature
	private String endResponse(String received) {
		String originator = received.substring(81, 106);
		String destination = received.substring(56, 81);
		// The SFID's originator goes into the EERP destination slot and its destination into the
		// originator slot. The four zero octets are the two binary lengths, hash and signature,
		// both zero.
		if (outgoingErpReasonCode == 0)
			return "E" + received.substring(1, 27) + field("", 3) + received.substring(30, 56) + originator + destination
					+ "\0\0\0\0";
		// Each UTF-8 byte becomes one char, so send puts UTF-8 on the wire and text() counts
		// octets: "é" gets the length 002.
		String text = new String(outgoingErpReasonText.getBytes(StandardCharsets.UTF_8), StandardCharsets.ISO_8859_1);
		return "N" + received.substring(1, 27) + field("", 6) + received.substring(30, 48) + originator + destination
				+ field(serverSsidCode, 25) + number(outgoingErpReasonCode, 2) + text(text) + "\0\0\0\0";
	}

	// A reason text with its 3-digit length before it
	private static String text(String value) {
		return number(value.length(), 3) + value;
	}

	private static String field(String value, int length) {
		// Pads with spaces on the right and cuts to exactly the given length: field("AB", 4) gives
		// "AB  ".
		return String.format("%-" + length + "." + length + "s", value);
	}

	private static String number(int value, int length) {
		// Zero-pads on the left, as number(7, 3) gives "007", but never cuts a longer value.
		return String.format("%0" + length + "d", value);
	}

	/**
	 * This is synchronized so that a CD sent through changeDirection and a command sent by serve
	 * never interleave on the stream.
	 */
	private synchronized void send(String command) throws IOException {
		byte[] body = command.getBytes(StandardCharsets.ISO_8859_1);
		// The length counts the 4-byte header too, so "R" gives 5.
		int length = body.length + 4;
		ByteArrayOutputStream buffer = new ByteArrayOutputStream();
		// 0x10 puts version 1 in the high four bits and leaves every flag clear.
		buffer.write(0x10);
		// write keeps only the low 8 bits, so these three calls give the 24-bit length big-endian.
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
		// readNBytes returns fewer bytes than asked only at end of stream.
		byte[] header = in.readNBytes(4);
		if (header.length < 4)
			return null;
		// The flags octet, header[0], is not looked at.
		int length = ((header[1] & 0xff) << 16) | ((header[2] & 0xff) << 8) | (header[3] & 0xff);
		byte[] body = in.readNBytes(length - 4);
		String command = new String(body, StandardCharsets.ISO_8859_1);
		owner.forwardMessageEvent("Session " + id + " received: " + command.trim());
		return command;
	}

	// The speaker hands the turn to speak to the peer (CD)
	public void changeDirection() {
		// Only a side that received a CD may send one back.
		if (!speaker)
			return;
		try {
			send("R");
			// The turn passes only once the CD has gone out.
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
		// A set returns an empty string.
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
