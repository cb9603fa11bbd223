/*
 * Runs the server side of OFTP connections on top of ServerComponent, holding server-wide settings
 * that createSession copies into each new OftpSession. Some settings are also pushed to sessions
 * already open: the temp path, and whether the NERP creator is signed. getOrSetSetting routes
 * named settings to these fields, or to one session when the request carries a session id, and
 * hands unknown names to the base class. Events raised by sessions reach the parent through the
 * forward methods only when the parent implements OftpServerListener. verifyCertificate checks
 * trust against certificateList and, depending on failOnUntrustedCert, either throws or reports
 * error 690.
 */
package IxviNo;

import java.net.Socket;
import java.util.Vector;

public class OftpServerConnection extends ServerComponent {

	/**
	 * Set only by the constructor; while null, every forward method does nothing.
	 */
	private OftpServerListener listener = null;
	
	/**
	 * The server identity is copied into each session when createSession runs, so changing these
	 * fields later affects only sessions created afterwards.
	 */
	private String serverSfidCode = "";
	private String serverSsidCode = "";
	private String serverPassword = "";
	/**
	 * When set through the TempPath setting with no session id, propagateTempPath also copies it
	 * to every open session.
	 */
	private String tempPath = "";
	private String trustedCertsData = "http://www.odette.org/TSL/TSL_OFTP2.XML";
	private boolean friendlyLogFormat = true;
	private boolean deleteOnError = true;
	private boolean failOnUntrustedCert = true;
	private boolean signNerpCreator = true;
	private boolean fireEndResponseOnSend = true;
	private boolean disconnectAfterEndSession = true;
	private boolean allowRouting = true;
	private boolean simplifyTransferEvent = false;
	private boolean sendCdAfterEfpa = false;
	/**
	 * Stored and returned as given; nothing here checks that the pattern is valid.
	 */
	private String virtualFileDateFormat = "MM/dd/yyyy HH:mm:ss";
	private int exchangeCertStoreType = 8;
	private String exchangeCertSubject = "*";
	private String receivedFileNameFormat = "%VirtualFileName%";
	/**
	 * Limited to 0–2 when set through DefaultReceiptHashAlgorithm, and handed to each new session
	 * as its receipt hash algorithm.
	 */
	private int defaultReceiptHashAlgorithm = 0;
	private int secureAuthentication = 2;
	private int certificateType = 0;
	private int recipientCertificateType = 0;
	private int followRedirects = 0;

	// Certificates
	private OftpCertificate certificateHandle = null;
	
	/**
	 * These handles are read back only through getHandleByCode.
	 */
	private OftpCertificate fileHandle = null;
	private OftpCertificate storeHandle = null;
	private OftpCertificate sessionHandle = null;	
	private OftpCertificate defaultHandle = null;	
	
	/**
	 * Passed to TrustVerifier.verify as the set that certificates are checked against.
	 */
	private Vector certificateList = new Vector();

	public OftpServerConnection(Object parent, Object settings) {
		super(parent, settings);
		// Any other kind of parent leaves listener null, so events are then dropped silently.
		if (parent instanceof OftpServerListener)
			listener = (OftpServerListener) parent;
		initDefaults(); 
	}
	
	@Override
	public void initDefaults() {
		// Base-class defaults applied at construction: timeout 60 and local port 3305.
		setTimeout(60); setLocalPort(3305);
	}

	
	/**
	 * Codes 0 and 1 both give defaultHandle. Any code not listed, for example 5, returns null, so
	 * callers must expect null.
	 */
	public OftpCertificate getHandleByCode(int code) {
		switch (code) {
		case 0: return defaultHandle;
		case 1: return defaultHandle;
		case 2: return certificateHandle;
		case 3: return sessionHandle;
		case 4: return storeHandle;
		case 10: return fileHandle;
		default: return null;
		}
	}

	/**
	 * Open sessions keep their own copy. To change a live session, use the ServerSFIDCode setting
	 * with a session id.
	 */
	public void setServerSfidCode(String serverSfidCode) {
		this.serverSfidCode = serverSfidCode;
	}

	public String getServerSsidCode() {
		return serverSsidCode;
	}

	/**
	 * Besides seeding new sessions, this value gates setListening: a blank SSID blocks listening.
	 */
	public void setServerSsidCode(String serverSsidCode) {
		this.serverSsidCode = serverSsidCode;
	}

	public void setServerPassword(String serverPassword) {
		this.serverPassword = serverPassword;
	}

	public int getCertificateType() {
		return certificateType;
	}
	
	public String getVirtualFileDateFormat() {
		return virtualFileDateFormat;
	}

	public void setCertificateType(int certificateType) {
		this.certificateType = certificateType;
	}

	public int getRecipientCertificateType() {
		return recipientCertificateType;
	}

	public void setRecipientCertificateType(int recipientCertificateType) {
		this.recipientCertificateType = recipientCertificateType;
	}

	public boolean isSignNerpCreator() {
		return signNerpCreator;
	}

	public boolean isFireEndResponseOnSend() {
		return fireEndResponseOnSend;
	}
	
	public boolean isDisconnectAfterEndSession() {
		return disconnectAfterEndSession;
	}

	public boolean isAllowRouting() {
		return allowRouting;
	}

	public boolean isSimplifyTransferEvent() {
		return simplifyTransferEvent;
	}

	public boolean isSendCdAfterEfpa() {
		return sendCdAfterEfpa;
	}

	/**
	 * Unlike the identity setters, this also updates sessions already open. It walks the keys of
	 * sessions and casts each session it finds to OftpSession.
	 */
	public void setSignNerpCreator(boolean signNerp) {
		this.signNerpCreator = signNerp;
		KeyEnumerator enumr = HashtableUtil.keys(sessions);
		while (enumr.hasNext()) {
			((OftpSession) getSession(enumr.next())).setSignNerpCreator(signNerp);
		}
	}

	public boolean isFriendlyLogFormat() {
		return this.friendlyLogFormat;
	}

	public boolean isDeleteOnError() {
		return this.deleteOnError;
	}
	
	/**
	 * An unknown session id is ignored without error.
	 */
	public void changeDirection(String sessionId) {
		OftpSession session = (OftpSession) getSession(sessionId);
		if (session != null)
			session.changeDirection();
	}
	
	/**
	 * Any exception from the trust check becomes error 690. With failOnUntrustedCert false, the
	 * error is only reported through fireError and the method returns normally, so the caller
	 * carries on.
	 */
	public void verifyCertificate(OftpCertificate cert) throws ServiceException {
		try {
			TrustVerifier.verify(cert, certificateList);
		} catch (Exception e) {
			String msg = ServiceException.describe(e);

			if (failOnUntrustedCert)
				throw new ServiceException(690, msg);
			else
				fireError(690, msg);
		}
	}
	
	/**
	 * Only enabling is checked. An SSID of only spaces, such as "  ", trims to length 0 and raises
	 * 672. Disabling is always allowed.
	 */
	@Override
	public void setListening(boolean listening) {
		//can not be listening by default
		if (listening && this.getServerSsidCode().trim().length() == 0)
			throw new ServiceException(672, "ServerSSID must be set before Listening is set to true.");

		super.setListening(listening);
	}
	
	/**
	 * A get returns the value as a string. A set, and any branch whose session lookup finds
	 * nothing, falls through to the final return of "". Names guarded by isGet() or !isGet() send
	 * the other direction to the final else, and so to the base class. Most boolean gets return
	 * "True"/"False". SendCDAfterEFPA, CDAfterSendEndResponse, AllowRetry and Retry instead
	 * concatenate the boolean, giving "true"/"false".
	 */
	@Override
	protected String getOrSetSetting(RequestParameter p) throws ServiceException {
		
		// With no session id this is the server-wide path; with a session id only that session's
		// path is read or changed.
		if (p.is("TempPath")) {
			if (StringUtils.isEmpty(p.getSessionId())) {
				if (p.isGet())
					return tempPath;
				else {
					tempPath = p.getRawValue();
					// Copies the new path into each session already open, not just into sessions
					// created later.
					propagateTempPath();
				}
			}
			else {
				// If no session matches, a get returns "" and a set does nothing.
				OftpSession session = (OftpSession) getSession(p.getSessionId());
				if (session != null) {
					if (p.isGet())
						return session.getTempPath();
					else
						session.setTempPath(p.getRawValue());
				}
			}
		} else if (p.is("TrustedCertsData")) {
			if (p.isGet())
				return trustedCertsData;
			else			
				trustedCertsData = p.getRawValue();
		} else if (p.is("FriendlyLogFormat")) {
			if (p.isGet())
				return friendlyLogFormat ? "True" : "False";
			else
				friendlyLogFormat = p.getBoolean();
		} else if (p.is("DeleteOnError")) {
			if (p.isGet())
				return deleteOnError ? "True" : "False";
			else
				deleteOnError = p.getBoolean();
		} else if (p.is("FollowRedirects")) {
			if (p.isGet())
				return followRedirects + "";
			else
				followRedirects = p.getIntValue();
		} else if (p.is("CertificateType")) {
			// The check is the reverse of TempPath's: a non-empty id targets the session, and an
			// empty one targets the server field.
			if (!StringUtils.isEmpty(p.getSessionId())) {
				OftpSession session = (OftpSession) getSession(p.getSessionId());
				if (session != null) {
					if (p.isGet())
						return session.getCertificateType() + "";
					else
						session.setCertificateType(p.getIntValue());
				}
			} else {
				if (p.isGet())
					return getCertificateType() + "";
				else
					setCertificateType(p.getIntValue());
			}
		} else if (p.is("CertificateStore") && !p.isGet()) {
			// Set-only, per-session setting. A get reaches the base class, and a missing session
			// ignores the value.
			OftpSession session = (OftpSession) getSession(p.getSessionId());
			if (session != null)
				session.setCertificateStore(p.getValue());
		} else if (p.is("CertificateStoreType") && !p.isGet()) {
			OftpSession session = (OftpSession) getSession(p.getSessionId());
			if (session != null)
				session.setCertificateStoreType(p.getIntValue());
		} else if (p.is("CertificatePassword") && !p.isGet()) {
			OftpSession session = (OftpSession) getSession(p.getSessionId());
			if (session != null)
				session.setCertificatePassword(p.getValue());
		} else if (p.is("CertificateSubject") && !p.isGet()) {
			OftpSession session = (OftpSession) getSession(p.getSessionId());
			if (session != null)
				session.setCertificateSubject(p.getValue());
		} else if (p.is("RecipientCertificateType")) {
			if (p.isGet())
				return getRecipientCertificateType() + "";
			else
				setRecipientCertificateType(p.getIntValue());
		} else if (p.is("FailOnUntrustedCert")) {
			if (p.isGet())
				return failOnUntrustedCert ? "True" : "False";
			else
				failOnUntrustedCert = p.getBoolean();
		} else if (p.is("AllowRouting")) {
			if (p.isGet())
				return allowRouting ? "True" : "False";
			else
				allowRouting = p.getBoolean();
		} else if (p.is("SimplifyTransferEvent")) {
			if (p.isGet())
				return simplifyTransferEvent ? "True" : "False";
			else
				simplifyTransferEvent = p.getBoolean();
		} else if (p.is("VirtualFileDateFormat")) {
			if (p.isGet())
				return virtualFileDateFormat;
			else
				virtualFileDateFormat = p.getValue();
		} else if (p.is("ReceivedFileDescription") && p.isGet()) {
			OftpSession session = (OftpSession) getSession(p.getSessionId());
			// Returns "" when no session matches. Otherwise it reads the description of that
			// session's received file.
			return session == null ? "" : session.getReceivedFile().getDescription();
		} else if (p.is("ReceivedFileEncryptionAlg") && p.isGet()) {
			OftpSession session = (OftpSession) getSession(p.getSessionId());
			// With no session the answer is "0", not the "" that other missing-session gets
			// return.
			return session == null ? "0" : session.getReceivedFile().getEncryptionAlgorithm() + "";
		} else if (p.is("SignNERPCreator")) {
			// A set goes through setSignNerpCreator, so it reaches open sessions as well as future
			// ones.
			if (p.isGet())
				return isSignNerpCreator() ? "True" : "False";
			else
				setSignNerpCreator(p.getBoolean());
		} else if (p.is("FireEndResponseOnSend")) {
			if (p.isGet())
				return fireEndResponseOnSend ? "True" : "False";
			else
				fireEndResponseOnSend = p.getBoolean();
		} else if (p.is("DisconnectAfterEndSession")) {
			if (p.isGet())
				return disconnectAfterEndSession ? "True" : "False";
			else
				disconnectAfterEndSession = p.getBoolean();
		} else if (p.is("ExchangeBufferSize")) {
			OftpSession session = (OftpSession) getSession(p.getSessionId());
			if (session != null) {
				if (p.isGet())
					return session.getExchangeParameters().getBufferSize() + "";
				else
					session.getExchangeParameters().setBufferSize(p.getIntValue());
			}
		} else if (p.is("CreditCount")) {
			OftpSession session = (OftpSession) getSession(p.getSessionId());
			if (session != null) {
				if (p.isGet())
					return session.getCreditCount() + "";
				else
					session.setCreditCount(p.getIntValue());
			}
		} else if (p.is("ConnectionType")) {
			OftpSession session = (OftpSession) getSession(p.getSessionId());
			if (session != null) {
				if (p.isGet())
					return session.getExchangeParameters().getConnectionType() + "";
				else
					session.getExchangeParameters().setConnectionType(p.getIntValue());
			}
		} else if (p.is("ReceivedConnectionType")) {
			OftpSession session = (OftpSession) getSession(p.getSessionId());
			if (session != null) {
				if (p.isGet())
					return session.getReceivedParameters().getConnectionType() + "";
				else
					session.getReceivedParameters().setConnectionType(p.getIntValue());
			}
		}  else if (p.is("FileDescription")) {
			OftpSession session = (OftpSession) getSession(p.getSessionId());
			if (session != null) {
				if (p.isGet())
					return session.getFileDescription();
				else
					session.setFileDescription(p.getValue());
			}
		} else if (p.is("ServerSFIDCode")) {
			OftpSession session = (OftpSession) getSession(p.getSessionId());
			if (session != null) {
				if (p.isGet())
					return session.getServerSfidCode();
				else
					session.setServerSfidCode(p.getValue());
			}
		} else if (p.is("ServerSSIDCode")) {
			OftpSession session = (OftpSession) getSession(p.getSessionId());
			if (session != null) {
				if (p.isGet())
					return session.getServerSsidCode();
				else
					session.setServerSsidCode(p.getValue());
			}
		} else if (p.is("ServerPassword")) {
			OftpSession session = (OftpSession) getSession(p.getSessionId());
			if (session != null) {
				if (p.isGet())
					return session.getServerPassword();
				else
					session.setServerPassword(p.getValue());
			}
		} else if (p.is("SendingFileDateTime")) {
			OftpSession session = (OftpSession) getSession(p.getSessionId());
			if (session != null) {
				// The session's config takes "name=value" to set and the bare name to read.
				if (p.isGet())
					return session.config("SendingFileDateTime");
				else
					session.config("SendingFileDateTime=" + p.getValue());
			}
		} else if (p.is("ReceivedFileDateTime") && p.isGet()) {
			OftpSession session = (OftpSession) getSession(p.getSessionId());
			if (session != null)
				return session.config("ReceivedFileDateTime");
		} else if (p.is("CheckCertTrusted") && !p.isGet()) {
			// Returns "" when trusted and the error text otherwise. With failOnUntrustedCert
			// false, verifyCertificate does not throw, so even an untrusted certificate gives "".
			try {
				// Checks whether the certificate given in the value is trusted
				verifyCertificate(new OftpCertificate(8, p.getValue(), "", "*"));
				return "";
			} catch (Exception ex) {
				return ServiceException.describe(ex);
			}
		} else if (p.is("CDAfterSendEndResponse")) {
			OftpSession session = (OftpSession) getSession(p.getSessionId());
			if (session != null) {
				if (p.isGet())
					return session.getCdAfterSendEndResponse() + "";
				else
					session.setCdAfterSendEndResponse(p.getBoolean());
			}
		} else if (p.is("ChangeDirection") && p.isGet()) {
			// Reading this name performs the direction change and returns "".
			changeDirection(p.getSessionId());
		} else if (p.is("AllowRetry")) {
			OftpSession session = (OftpSession) getSession(p.getSessionId());
			if (session != null) {
				if (p.isGet())
					return session.getAllowRetry() + "";
				else
					session.setAllowRetry(p.getBoolean());
			}
		} else if (p.is("Retry")) {
			OftpSession session = (OftpSession) getSession(p.getSessionId());
			if (session != null) {
				if (p.isGet())
					return session.getRetry() + "";
				else
					session.setRetry(p.getBoolean());
			}
		} else if (p.is("ExchangeCertStoreType")) {
			if (p.isGet()) 
				return exchangeCertStoreType + ""; 
			else
				exchangeCertStoreType = p.getIntValue();
		} else if (p.is("ExchangeCertSubject")) {
			if (p.isGet()) 
				return exchangeCertSubject; 
			else
				exchangeCertSubject = p.getValue();
		} else if (p.is("ReceivedFileNameFormat")) {
			// The same session-id rule as TempPath applies, but a server-level set is not
			// propagated: only sessions created later take the new format.
			if (StringUtils.isEmpty(p.getSessionId())) {
				if (p.isGet())
					return receivedFileNameFormat;
				else
					receivedFileNameFormat = p.getValue();
			}
			else {
				OftpSession session = (OftpSession) getSession(p.getSessionId());
				if (session != null) {
					if (p.isGet())
						return session.getReceivedFileNameFormat() + "";
					else
						session.setReceivedFileNameFormat(p.getValue());
				}
			}
		} else if (p.is("ReceivedFileName") && p.isGet()) {
			OftpSession session = (OftpSession) getSession(p.getSessionId());
			return session == null ? "" : session.getReceivedFileName();
		} else if (p.is("SendCDAfterEFPA")) {
			if (p.isGet())
				return sendCdAfterEfpa + ""; 
			else
				sendCdAfterEfpa = p.getBoolean();
		} else if (p.is("OutgoingERPReasonCode")) {
			OftpSession session = (OftpSession) getSession(p.getSessionId());
			// The session is looked up before branching, so a get with an unknown id returns ""
			// and a set is ignored.
			if (p.isGet()) {
				return session == null ? "" : session.getOutgoingErpReasonCode() + "";
			} else {
				if (session != null)
					session.setOutgoingErpReasonCode(p.getIntValue());
			}
		} else if (p.is("OutgoingERPReasonText")) {
			OftpSession session = (OftpSession) getSession(p.getSessionId());
			if (p.isGet()) {
				return session == null ? "" : session.getOutgoingErpReasonText();
			} else {
				if (session != null)
					session.setOutgoingErpReasonText(p.getValue());
			}
		} else if (p.is("SecureAuthentication")) { 
			if (p.isGet()) 
				return secureAuthentication + ""; 
			else
				secureAuthentication = p.getIntValue();
		} else if (p.is("DefaultReceiptHashAlgorithm")) {
			if (p.isGet())
				return defaultReceiptHashAlgorithm + "";
			else {
				int value = p.getIntValue();
				// For example, 3 or -1 throws 682 before the field changes, so the previous value
				// stays.
				if (value < 0 || value > 2)
					throw new ServiceException(682, 
							"Invalid receipt hash algorithm value. Valid values are 0 (SHA1), 1 (SHA256) and 2 (SHA512)."); //$NON-NLS-1$
				defaultReceiptHashAlgorithm = value;
			}
		} else if (p.is("FileHashAlgorithm")) {
			OftpSession session = (OftpSession) getSession(p.getSessionId());
			if (p.isGet())
				return session == null ? "" : (session.getFileHashAlgorithm() + "");
			else {
				int value = p.getIntValue();
				// Validated before the session check, so an invalid value throws even when the
				// session id is unknown.
				if (value < 0 || value > 2)
					throw new ServiceException(682, 
							"Invalid file hash algorithm value. Valid values are 0 (SHA1), 1 (SHA256) and 2 (SHA512)."); //$NON-NLS-1$
				if (session != null)
					session.setFileHashAlgorithm(value);
			}
		} else
		{
			// Handles every name not matched above, including the opposite direction of the
			// get-only and set-only names.
			return super.getOrSetSetting(p);
		}
		
		// Shared result for every set and for each branch whose session was not found.
		return "";
	}
	
	public int getSecureAuthentication() {
		return secureAuthentication;
	}

	/**
	 * Copies seven server-level values into the new session, and passes it sessionLock, the same
	 * lock propagateTempPath holds. Fields not listed here, such as certificateType, are not
	 * handed to the session by this method.
	 */
	@Override
	protected ServerSession createSession(Socket socket, String mode) {
		OftpSession session = new OftpSession(this, socket, sessionLock, mode);
		session.setServerSfidCode(this.serverSfidCode);
		session.setServerSsidCode(this.serverSsidCode);
		session.setServerPassword(this.serverPassword);
		session.setTempPath(this.tempPath);
		session.setSignNerpCreator(this.signNerpCreator);
		session.setReceivedFileNameFormat(this.receivedFileNameFormat);
		session.setReceiptHashAlgorithm(this.defaultReceiptHashAlgorithm);
		return session;
	}
	
	/**
	 * Holds sessionLock so the table does not change while it is walked. Any exception, such as a
	 * failed cast, stops the loop silently and leaves the remaining sessions with their old path.
	 */
	private void propagateTempPath() {
		synchronized (sessionLock) {
			KeyEnumerator enumr = HashtableUtil.keys(getSessionTable());
			try {
				while (enumr.hasNext()) {
					String key = enumr.next();
					((OftpSession) HashtableUtil.lookup(getSessionTable(), key)).setTempPath(tempPath);
				}
			} catch (Exception ex) { }
		}
	}
	
	/**
	 * Array arguments are passed to the listener as they are, so any writes the listener makes
	 * into them are seen by the calling session.
	 */
	public void forwardFileEvent(String eventType, String sessionId, 
			String fileDescription, int fileSize, int[] creditsOffered, 
			boolean[] receipt, int[] creditsRequested, String[] userData) {
		if (listener != null)
			listener.onFileEvent(eventType, sessionId, fileDescription, fileSize, 
				creditsOffered, receipt, creditsRequested, userData);
	}
	
	public void forwardSessionEvent(String eventType, String sessionId, 
			String localId, String remoteId, String remotePassword, boolean[] isBuffered, String[] subaddress,
			boolean[] isReceipt, int[] bufferSize, String[] responseText) {
		if (listener != null)
			listener.onSessionEvent(eventType, sessionId, localId, remoteId, 
				remotePassword, isBuffered, subaddress, 
				isReceipt, bufferSize, responseText);
	}

	@Override
	protected void forwardFlagEvent(String eventType, int configId,
			boolean[] flag) {
		if (listener != null)
			listener.onFlagEvent(eventType, configId, flag);
	}

	@Override
	protected void forwardStatusEvent(String eventType, int progressId,
			String message) {
		if (listener != null)
			listener.onStatusEvent(eventType, progressId, message);
	}

	@Override
	protected void forwardNoticeEvent(String eventType, int messageId,
			String message) {
		if (listener != null)
			listener.onNoticeEvent(eventType, messageId, message);
	}

	@Override
	protected void forwardErrorEvent(String eventType, int errorId,
			String message) {
		if (listener != null)
			listener.onErrorEvent(eventType, errorId, message);
	}
	
	public void forwardTransferEvent(
		String event, 
		int direction, 
		String sessionId, 
		String remoteId, 
		String fileDescription,
		String format, 
		String virtualFilename, 
		int recordSize,
		String cipherSuite, 
		long fileSize, 
		String id, 
		boolean[] compress) {
		
		if (listener != null)
			listener.onTransferEvent(event, 
					direction, 
					sessionId, 
					remoteId, 
					fileDescription,
					format, 
					virtualFilename, 
					recordSize,
					cipherSuite, 
					fileSize, 
					id, 
					compress);
	}
	
	public void forwardDataEvent(String eventType, int connectionId,
			byte[] messages, int payloadSize, String ssid) {
		if (listener != null)
			listener.onDataEvent(eventType, connectionId, messages, payloadSize, ssid);
	}
	
	public void forwardReferenceEvent(String eventType, int referenceId, 
			String reference, String data) {
		if (listener != null)
			listener.onReferenceEvent(eventType, referenceId, reference, data);
	}
	
	@Override
	public void forwardMessageEvent(String message) {
		if (listener != null)
			listener.onMessage(message);
	}

	public void forwardListEvent(String eventType, int connectionId, 
			String[] items, String listType, String detail, String remoteId, String localId) {
		if (listener != null)
			listener.onListEvent(eventType, connectionId, 
					items, listType, detail, remoteId, localId);
	}
	
	public void forwardBlockEvent(String eventType, int connectionId, 
			String ssid, String filename, String blockType,
			String origin, String destination, long offset, byte[] block) {
		if (listener != null)
			listener.onBlockEvent(eventType, connectionId, 
					ssid, filename, blockType,
					origin, destination, offset, block);
	}
	
	public void forwardPairEvent(String eventType, 
			String sessionId, String propertyId, int propertyContent) {
		if (listener != null)
			listener.onPairEvent(eventType, sessionId, propertyId, propertyContent);
	}

	/**
	 * Unlike the other forward methods, this one also checks pendingRequest from the base class. A
	 * complete event raised while a request is pending is discarded, not queued for later.
	 */
	public void forwardCompleteEvent(String eventType, String sessionId, 
			String filename, String id, String userData, String eanOriginator, 
			int fileSize, String eanRecipient, String[] filenameList, 
			String errorDesc, int err) {
		// Only forwarded to the listener while no request is pending
		if (this.pendingRequest == null) {
			if (listener != null) {
				listener.onCompleteEvent(eventType, sessionId, 
						filename, id, userData, eanOriginator,
						fileSize, eanRecipient, filenameList,
						errorDesc, err);
			}
		}
	}
}
