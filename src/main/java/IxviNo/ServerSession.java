package IxviNo;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;

/*
 * One connection of a ServerComponent: runs the subclass's protocol on its own thread and,
 * when the peer leaves, closes the socket and leaves the server's session table.
 */
public abstract class ServerSession implements Runnable {
	protected final ServerComponent server;
	protected final Socket socket;
	protected final Object lock;
	protected final String mode;
	protected InputStream in;
	protected OutputStream out;
	String id;

	protected ServerSession(ServerComponent server, Socket socket, Object lock, String mode) {
		this.server = server;
		this.socket = socket;
		this.lock = lock;
		this.mode = mode;
	}

	public String getId() {
		return id;
	}

	public Socket getSocket() {
		return socket;
	}

	// Speaks the protocol until the session ends
	protected abstract void serve() throws IOException;

	public void run() {
		try {
			in = socket.getInputStream();
			out = socket.getOutputStream();
			serve();
		} catch (IOException e) {
			if (!socket.isClosed())
				server.fireError(677, "Session " + id + ": " + ServiceException.describe(e));
		} finally {
			try {
				socket.close();
			} catch (IOException e) { }
			server.sessionEnded(this);
		}
	}
}
