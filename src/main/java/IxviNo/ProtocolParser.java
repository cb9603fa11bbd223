package IxviNo;

import java.nio.charset.StandardCharsets;

/*
 * The client side of a row protocol, raising its events to a ParserCallback.
 *
 * A command's text carries rows: a first line of column labels ("label" or "label:type", the type
 * int, text or binary, text when not given), then a row a line, values separated by commas, binary
 * values in hex. Sending a command reports the parameters it runs under (user, password, the
 * command's database or the parser's, and the command's number as revision), then hands its wire
 * form (a header record "type, context, database", then the text as convert gives it) to the
 * linked session as a raw message for the host; with trace on, the wire form is also a trace message.
 * With a connection set, that is all: the host answers. With no connection there is no host, so
 * the parser answers the command itself: a result set from the labels, the data of each row that
 * fits it, each row that does not as rejected (1: wrong number of values, 2: a value not of its
 * column's type), and a closing message (info, or warning when rows were rejected).
 * Wire form: each line a record of tab-separated values ended by CRLF.
 */
public class ProtocolParser {
	/**
	 * Checked only by setConnected, which reports no status while this is set.
	 */
	public boolean initializing;

	private final ParserCallback callback;
	private final ParserCallback link;
	private boolean traceEnabled;
	private String userName = "";
	private String password = "";
	private String database = "";
	private String hostName = "";
	private boolean connected;
	private int revision;

	/** Events go to callback; raw messages to linkedSession when it is a ParserCallback. */
	public ProtocolParser(ParserCallback callback, Object linkedSession) {
		this.callback = callback;
		// When linkedSession is not a ParserCallback, raw messages go to callback as well.
		this.link = linkedSession instanceof ParserCallback ? (ParserCallback) linkedSession : callback;
	}

	public void setTraceEnabled(boolean traceEnabled) throws AppException {
		this.traceEnabled = traceEnabled;
	}

	public void setUserName(String userName) throws AppException {
		this.userName = userName;
	}

	public void setPassword(String password) throws AppException {
		this.password = password;
	}

	public void setDatabase(String database) throws AppException {
		this.database = database;
	}

	public void setHostName(String hostName) throws AppException {
		this.hostName = hostName;
	}

	/** Connecting needs a host name. */
	public void setConnected(boolean connected) throws AppException {
		// Only connecting checks the host name; disconnecting always succeeds.
		if (connected && StringUtils.isEmpty(hostName)) {
			throw new AppException(121, "HostName must be set before connecting.");
		}
		this.connected = connected;
		if (!initializing) {
			callback.onStatus(connected ? "Connected to " + hostName : "Disconnected");
		}
	}

	public void send(ProtocolCommand command) throws AppException {
		String schema = command.database.isEmpty() ? database : command.database;
		// Counted before it is reported, so the first command is revision 1.
		revision++;
		callback.onParameters(userName, password, schema, String.valueOf(revision));
		// Example: type Q, context c, database d and text "a,b\n1,2" give
		// "Q\tc\td\r\na\tb\r\n1\t2\r\n".
		String wire = command.type + "\t" + command.context + "\t" + schema + "\r\n" + convert(command.text);
		byte[] bytes = wire.getBytes(StandardCharsets.UTF_8);
		if (traceEnabled) {
			callback.onMessage(hostName, "trace", wire, bytes);
		}
		link.onRawServerMessage(hostName, bytes);
		if (connected) {
			callback.onStatus("Command " + revision + " sent to " + hostName);
		} else {
			callback.onStatus("Not connected: command " + revision + " answered locally");
			// There is no host to answer, so the rows are read here.
			readRows(command.text);
		}
	}

	/** The wire form of text. */
	public String convert(String in) throws AppException {
		StringBuilder sb = new StringBuilder();
		// Commas become tabs with no quoting, so a value cannot hold a comma. Empty text gives "",
		// and split drops trailing empty lines.
		for (String line : in.isEmpty() ? new String[0] : in.split("\r?\n")) {
			sb.append(line.replace(',', '\t')).append("\r\n");
		}
		return sb.toString();
	}

	private void readRows(String text) throws AppException {
		// Empty text still gives one empty line, so lines[0] always exists: one column labelled
		// "".
		String[] lines = text.split("\r?\n");
		String[] head = lines[0].split(",", -1);
		String[] names = new String[head.length];
		String[] types = new String[head.length];
		boolean[] binary = new boolean[head.length];
		StringBuilder flags = new StringBuilder();
		for (int i = 0; i < head.length; i++) {
			int colon = head[i].indexOf(':');
			names[i] = (colon < 0 ? head[i] : head[i].substring(0, colon)).trim();
			types[i] = colon < 0 ? "text" : head[i].substring(colon + 1).trim();
			binary[i] = types[i].equals("binary");
			// Example: "id:int,data:binary,name" gives flags "010".
			flags.append(binary[i] ? '1' : '0');
		}
		String labels = String.join(",", names);
		String typeList = String.join(",", types);
		callback.onResultSet(labels, typeList, binary);
		int rows = 0;
		StringBuilder rejected = new StringBuilder();
		for (int r = 1; r < lines.length; r++) {
			// The -1 limit keeps trailing empty values: "a,b," is three values.
			String[] values = lines[r].split(",", -1);
			int reason = values.length != names.length ? 1 : 0;
			boolean[] compressed = new boolean[names.length];
			// A count mismatch (1) skips the type checks. An int may have a leading minus; binary
			// needs an even number of hex digits, and the empty value passes.
			for (int i = 0; reason == 0 && i < values.length; i++) {
				String v = values[i].trim();
				if (types[i].equals("int") && !v.matches("-?\\d+") || binary[i] && !v.matches("([0-9a-fA-F]{2})*")) {
					reason = 2;
				}
				// gzip data (1f 8b) travels as a compressed stream
				compressed[i] = binary[i] && v.toLowerCase().startsWith("1f8b");
			}
			if (reason != 0) {
				rejected.append(convert(lines[r]));
				callback.onRejectedRow(reason, lines[r]);
			} else {
				rows++;
				callback.onRowData(convert(lines[r]).getBytes(StandardCharsets.UTF_8), labels, typeList, flags.toString(), compressed);
			}
		}
		// Every row not counted as read was rejected.
		int rejectedRows = lines.length - 1 - rows;
		callback.onMessage(hostName, rejectedRows > 0 ? "warning" : "info", rows + " rows read, " + rejectedRows + " rejected",
				rejected.toString().getBytes(StandardCharsets.UTF_8));
	}
}
