/*
 * Runs a TCP listener for a subclass. setListening(true) opens a ServerSocket on localPort and
 * starts a daemon thread that accepts connections; setListening(false) closes it, which ends that
 * loop. Each accepted socket that the ConnectionRequest hook does not refuse gets a session from
 * createSession, a numeric id and its own daemon thread. The session stays in the sessions table,
 * guarded by sessionLock, until sessionEnded removes it. config turns a request into a
 * RequestParameter for getOrSetSetting, which subclasses override. The forward* event hooks do
 * nothing here.
 */
package IxviNo;

import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Hashtable;

/*
 * A TCP server: listens on a local port and gives each accepted connection a session of the
 * subclass's making, kept in the session table under its id until the peer leaves.
 * Settings are read and written through config("Name") and config("Name[sessionId]=Value").
 */
public abstract class ServerComponent {
	protected final Object parent;
	protected final Object settings;
	protected final Hashtable<String, ServerSession> sessions = new Hashtable<String, ServerSession>();
	protected final Object sessionLock = new Object();
	// The config request being run, while one is
	protected volatile String pendingRequest = null;

	private int localPort = 0;
	private int timeout = 0;
	private int lastSessionId = 0;
	private ServerSocket serverSocket = null;

	public ServerComponent(Object parent, Object settings) {
		this.parent = parent;
		this.settings = settings;
	}

	public void initDefaults() {
	}

	public void setLocalPort(int localPort) {
		this.localPort = localPort;
	}

	// Seconds a session waits for its peer; 0 waits for ever
	public void setTimeout(int timeout) {
		this.timeout = timeout;
	}

	public void setListening(boolean listening) throws ServiceException {
		// Asking for the state already in force does nothing; whether it is listening is judged
		// only by serverSocket being set.
		if (listening == (serverSocket != null))
			return;
		if (!listening) {
			try {
				// Closing makes the blocked accept() throw, and the loop then ends quietly because
				// the socket reports closed.
				serverSocket.close();
			} catch (IOException e) { }
			serverSocket = null;
			forwardNoticeEvent("StoppedListening", localPort, "Stopped listening on port " + localPort);
			return;
		}
		try {
			serverSocket = new ServerSocket(localPort);
		} catch (IOException e) {
			throw new ServiceException(675, "Cannot listen on port " + localPort + ": " + ServiceException.describe(e));
		}
		// The thread keeps its own reference, so when serverSocket is later cleared or replaced
		// the running loop still watches its own socket.
		ServerSocket listener = serverSocket;
		Thread accepter = new Thread(() -> acceptConnections(listener), "ServerComponent-" + localPort);
		accepter.setDaemon(true);
		accepter.start();
		forwardNoticeEvent("Listening", localPort, "Listening on port " + localPort);
	}

	private void acceptConnections(ServerSocket listener) {
		while (!listener.isClosed()) {
			Socket socket;
			try {
				socket = listener.accept();
			} catch (IOException e) {
				if (!listener.isClosed())
					fireError(676, ServiceException.describe(e));
				return;
			}
			// A one-element array lets the ConnectionRequest hook refuse the socket by setting it
			// to false; the empty hook here keeps every connection.
			boolean[] accept = { true };
			forwardFlagEvent("ConnectionRequest", socket.getPort(), accept);
			if (!accept[0]) {
				try {
					socket.close();
				} catch (IOException e) { }
				continue;
			}
			try {
				// The timeout is in seconds; 0 gives setSoTimeout(0), which waits without limit.
				socket.setSoTimeout(timeout * 1000);
			} catch (IOException e) { }
			ServerSession session = createSession(socket, "responder");
			synchronized (sessionLock) {
				// Ids count up from 1 for the life of this object, so the first session is "1" and
				// the next "2", even across restarts of listening.
				session.id = String.valueOf(++lastSessionId);
				sessions.put(session.id, session);
			}
			forwardStatusEvent("Connected", socket.getPort(), session.id);
			Thread worker = new Thread(session, "ServerSession-" + session.id);
			worker.setDaemon(true);
			worker.start();
		}
	}

	// Called by a session when its peer has left
	void sessionEnded(ServerSession session) {
		synchronized (sessionLock) {
			sessions.remove(session.id);
		}
		forwardStatusEvent("Disconnected", session.getSocket().getPort(), session.id);
	}

	public ServerSession getSession(String sessionId) {
		if (sessionId == null)
			return null;
		synchronized (sessionLock) {
			return sessions.get(sessionId);
		}
	}

	public Hashtable<String, ServerSession> getSessionTable() {
		return sessions;
	}

	public String config(String request) throws ServiceException {
		pendingRequest = request;
		try {
			return getOrSetSetting(new RequestParameter(request));
		} finally {
			// Cleared in finally, so it is reset even when the setting throws.
			pendingRequest = null;
		}
	}

	protected String getOrSetSetting(RequestParameter p) throws ServiceException {
		// This base class knows no settings, so every name is refused with code 601 unless a
		// subclass handles it.
		throw new ServiceException(601, "Unknown setting: " + p.getName());
	}

	protected abstract ServerSession createSession(Socket socket, String mode);

	protected void fireError(int code, String message) {
		forwardErrorEvent("Error", code, message);
	}

	protected void forwardFlagEvent(String eventType, int configId, boolean[] flag) {
	}

	protected void forwardStatusEvent(String eventType, int progressId, String message) {
	}

	protected void forwardNoticeEvent(String eventType, int messageId, String message) {
	}

	protected void forwardErrorEvent(String eventType, int errorId, String message) {
	}

	public void forwardMessageEvent(String message) {
	}
}
