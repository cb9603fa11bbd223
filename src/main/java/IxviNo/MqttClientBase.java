package IxviNo;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.nio.ByteBuffer;
import java.nio.charset.CharacterCodingException;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.regex.Pattern;
import javax.net.ssl.SSLParameters;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;

/*
 * A minimal MQTT 3.1.1 client: connects to a broker, subscribes to topic filters, takes in the
 * messages published on them and disconnects, raising an event at each step for subclasses.
 * Packets are read in the caller's thread, by connect, subscribe, receive and reset.
 */
abstract class MqttClientBase {
	static final int CONNECT = 1, CONNACK = 2, PUBLISH = 3, PUBACK = 4, PUBREC = 5, PUBREL = 6,
			PUBCOMP = 7, SUBSCRIBE = 8, SUBACK = 9, DISCONNECT = 14;

	// error ids besides the broker's CONNACK return codes (1 to 5)
	static final int ERROR_PROTOCOL = 101, ERROR_NOT_CONNECTED = 102, ERROR_CLOSED = 103, ERROR_IO = 104,
			ERROR_SUBSCRIPTION_REFUSED = 0x80;

	private static final String[] CONNACK_TEXT = {"Connection accepted", "Unacceptable protocol version",
			"Identifier rejected", "Server unavailable", "Bad user name or password", "Not authorized"};

	// a subscription's delivery settings
	private record Subscription(int maxLength, String pattern, String fieldTypes) {
	}

	private final ErrorListener parent; // told of each error when not null
	protected final Object context; // the caller's context, kept for the subclass

	private String protocol = "mqtt"; // mqtt: plain TCP, mqtts: TLS
	private int mode = 0; // the QoS asked for in subscriptions
	private boolean autoStart = false; // connect again to the last broker when used while closed

	private String host = null;
	private int port = 0;
	private String clientId = null;
	private Socket socket = null;
	private DataInputStream in = null;
	private OutputStream out = null;
	private int header = 0; // first byte of the last packet read
	private int nextPacketId = 1;
	private final Map<String, Subscription> subscriptions = new LinkedHashMap<>();
	private final Set<Integer> pendingRelease = new HashSet<>(); // QoS 2 messages awaiting PUBREL

	public MqttClientBase(ErrorListener parent, Object context) {
		this.parent = parent;
		this.context = context;
	}

	public void setProtocol(String protocol) {
		this.protocol = protocol;
	}

	public void setMode(int mode) {
		this.mode = mode;
	}

	public void setAutoStart(boolean autoStart) {
		this.autoStart = autoStart;
	}

	// Opens a clean session with the broker; fails when the broker refuses it.
	public void connect(String host, int port, String clientId) throws IOException {
		if (socket != null)
			disconnect();
		this.host = host;
		this.port = port;
		this.clientId = clientId;
		if ("mqtt".equalsIgnoreCase(protocol))
			socket = new Socket(host, port);
		else if ("mqtts".equalsIgnoreCase(protocol)) {
			socket = SSLSocketFactory.getDefault().createSocket(host, port);
			// the broker's certificate must name the host
			SSLParameters params = ((SSLSocket) socket).getSSLParameters();
			params.setEndpointIdentificationAlgorithm("HTTPS");
			((SSLSocket) socket).setSSLParameters(params);
		} else
			throw fail(ERROR_PROTOCOL, "Unsupported protocol: " + protocol);
		in = new DataInputStream(new BufferedInputStream(socket.getInputStream()));
		out = socket.getOutputStream();

		// protocol name, level 4 (3.1.1), flags: clean session, keep-alive off, client id
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		writeString(body, "MQTT");
		body.write(new byte[] {4, 2, 0, 0});
		writeString(body, clientId == null ? "" : clientId);
		send(CONNECT << 4, body.toByteArray());
		int code = await(CONNACK)[1] & 0xff;
		String text = code < CONNACK_TEXT.length ? CONNACK_TEXT[code] : "Connection refused";
		onConnected(code, text);
		if (code != 0) {
			close();
			throw fail(code, text);
		}
		onReady();
	}

	// Subscribes to a topic filter at the QoS of the mode. Messages on it are delivered when their
	// text matches pattern (a regular expression; all when empty), cut to maxLength bytes (when > 0).
	public void subscribe(String topic, int maxLength, String pattern, String fieldTypes) throws IOException {
		ensureConnected();
		int id = nextPacketId;
		nextPacketId = nextPacketId % 0xffff + 1;
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		body.write(id >> 8);
		body.write(id);
		writeString(body, topic);
		body.write(mode);
		onSubscribe(topic, maxLength, pattern, fieldTypes);
		send(SUBSCRIBE << 4 | 2, body.toByteArray());
		if ((await(SUBACK)[2] & 0xff) == ERROR_SUBSCRIPTION_REFUSED)
			throw fail(ERROR_SUBSCRIPTION_REFUSED, "Subscription refused: " + topic);
		subscriptions.put(topic, new Subscription(maxLength, pattern, fieldTypes));
		onSubscribed(topic);
	}

	// Handles the broker's packets until a message is delivered (true) or timeoutMillis pass (false).
	public boolean receive(int timeoutMillis) throws IOException {
		ensureConnected();
		long end = System.currentTimeMillis() + timeoutMillis;
		try {
			for (long left = timeoutMillis; left > 0; left = end - System.currentTimeMillis()) {
				byte[] body = readPacket((int) left);
				if (body == null)
					throw lost();
				if (handle(body, false))
					return true;
			}
		} catch (SocketTimeoutException e) {
			// the time is up
		}
		return false;
	}

	public void disconnect() throws IOException {
		if (socket == null)
			return;
		try {
			send(DISCONNECT << 4, new byte[0]);
		} finally {
			close();
		}
		onDisconnected(0, "Disconnected");
	}

	// Ends the session, dropping what the broker sent that was not handled yet: after DISCONNECT,
	// each packet that comes in before the broker closes the connection only goes to onPacket.
	public void reset() {
		if (socket != null) {
			try {
				send(DISCONNECT << 4, new byte[0]);
				for (byte[] body = readPacket(0); body != null; body = readPacket(0))
					handle(body, true);
			} catch (IOException e) {
				onError(ERROR_IO, AppException.describe(e));
			}
			close();
			onDisconnected(0, "Reset");
		}
		nextPacketId = 1;
	}

	// events

	public void onConnected(int eventId, String content) {
	}

	public void onDisconnected(int eventId, String content) {
	}

	// Tells the parent of the error, when there is one.
	public void onError(int eventId, String content) {
		if (parent != null)
			parent.onError(eventId, content);
	}

	public void onReady() {
	}

	public void onSubscribe(String topic, int maxLength, String pattern, String fieldTypes) {
	}

	public void onSubscribed(String topic) {
	}

	// Each packet from the broker: a PUBLISH with its message as payload, others with their body.
	protected void onPacket(int controlPacketType, byte[] payload, boolean isPublish, boolean isTextMessage) {
	}

	// fields: one flag per type in format, whether the message's value there reads as that type.
	public void onMessage(byte[] data, String topic, String filterExpression, String format, boolean[] fields) {
	}

	// packets

	// Handles one packet from the broker; true when it delivered a message. With reportOnly the
	// packet only goes to onPacket.
	private boolean handle(byte[] body, boolean reportOnly) throws IOException {
		int type = header >> 4;
		if (type != PUBLISH) {
			onPacket(type, body, false, false);
			if (!reportOnly && type == PUBREL) {
				pendingRelease.remove(readShort(body, 0));
				send(PUBCOMP << 4, Arrays.copyOf(body, 2));
			}
			return false;
		}
		int qos = (header >> 1) & 3;
		int topicLength = readShort(body, 0);
		String topic = new String(body, 2, topicLength, StandardCharsets.UTF_8);
		int start = 2 + topicLength + (qos > 0 ? 2 : 0);
		byte[] payload = Arrays.copyOfRange(body, start, body.length);
		String text = decode(payload);
		onPacket(PUBLISH, payload, true, text != null);
		if (reportOnly)
			return false;
		byte[] id = Arrays.copyOfRange(body, 2 + topicLength, start);
		if (qos == 1)
			send(PUBACK << 4, id);
		else if (qos == 2) {
			send(PUBREC << 4, id);
			if (!pendingRelease.add(readShort(id, 0)))
				return false; // sent again before its PUBREL: delivered already
		}
		return deliver(topic, payload, text != null ? text : StringUtils.toText(payload));
	}

	// Raises onMessage for the first subscription whose filter matches the topic.
	private boolean deliver(String topic, byte[] payload, String text) {
		for (Map.Entry<String, Subscription> entry : subscriptions.entrySet()) {
			if (!matches(entry.getKey(), topic))
				continue;
			Subscription sub = entry.getValue();
			if (!StringUtils.isEmpty(sub.pattern()) && !Pattern.compile(sub.pattern()).matcher(text).find())
				return false;
			byte[] data = sub.maxLength() > 0 && payload.length > sub.maxLength()
					? Arrays.copyOf(payload, sub.maxLength()) : payload;
			onMessage(data, topic, sub.pattern(), sub.fieldTypes(), checkFields(sub.fieldTypes(), text));
			return true;
		}
		return false;
	}

	// Whether a topic filter (with + for one level and # for the rest) matches a topic name.
	static boolean matches(String filter, String topic) {
		String[] f = filter.split("/", -1), t = topic.split("/", -1);
		for (int i = 0; i < f.length; i++) {
			if (f[i].equals("#"))
				return true;
			if (i >= t.length || !(f[i].equals("+") || f[i].equals(t[i])))
				return false;
		}
		return f.length == t.length;
	}

	// One flag per comma-separated type (int, number, bool, or any other for text): whether the
	// comma-separated value at that place in the message is there and reads as that type.
	static boolean[] checkFields(String fieldTypes, String text) {
		if (StringUtils.isEmpty(fieldTypes))
			return new boolean[0];
		String[] types = fieldTypes.split(","), values = text.split(",", -1);
		boolean[] fields = new boolean[types.length];
		for (int i = 0; i < types.length && i < values.length; i++) {
			String value = values[i].trim();
			switch (types[i].trim().toLowerCase()) {
			case "int":
				fields[i] = value.matches("[-+]?\\d+");
				break;
			case "number":
				fields[i] = value.matches("[-+]?(\\d+\\.?\\d*|\\.\\d+)([eE][-+]?\\d+)?");
				break;
			case "bool":
				fields[i] = value.equalsIgnoreCase("true") || value.equalsIgnoreCase("false");
				break;
			default:
				fields[i] = !value.isEmpty();
			}
		}
		return fields;
	}

	// The payload as UTF-8 text, or null when it is not valid UTF-8.
	private static String decode(byte[] payload) {
		try {
			return StandardCharsets.UTF_8.newDecoder().decode(ByteBuffer.wrap(payload)).toString();
		} catch (CharacterCodingException e) {
			return null;
		}
	}

	// Reads and handles packets until one of the given type; returns its body.
	private byte[] await(int type) throws IOException {
		while (true) {
			byte[] body = readPacket(0);
			if (body == null)
				throw lost();
			handle(body, false);
			if (header >> 4 == type)
				return body;
		}
	}

	// The next packet's body (its first byte goes to header), or null when the broker closed the
	// connection. Waits timeoutMillis for it to start (0: no limit).
	private byte[] readPacket(int timeoutMillis) throws IOException {
		socket.setSoTimeout(timeoutMillis);
		int first = in.read();
		socket.setSoTimeout(0);
		if (first < 0)
			return null;
		header = first;
		int length = 0;
		for (int shift = 0, b = 0x80; (b & 0x80) != 0; shift += 7) {
			b = in.readUnsignedByte();
			length |= (b & 0x7f) << shift;
		}
		byte[] body = new byte[length];
		in.readFully(body);
		return body;
	}

	private void send(int header, byte[] body) throws IOException {
		ByteArrayOutputStream packet = new ByteArrayOutputStream();
		packet.write(header);
		int length = body.length;
		do {
			int b = length & 0x7f;
			length >>>= 7;
			packet.write(length > 0 ? b | 0x80 : b);
		} while (length > 0);
		packet.write(body);
		out.write(packet.toByteArray());
		out.flush();
	}

	private static void writeString(ByteArrayOutputStream body, String s) throws IOException {
		byte[] bytes = s.getBytes(StandardCharsets.UTF_8);
		body.write(bytes.length >> 8);
		body.write(bytes.length);
		body.write(bytes);
	}

	private static int readShort(byte[] bytes, int offset) {
		return (bytes[offset] & 0xff) << 8 | bytes[offset + 1] & 0xff;
	}

	// Connects again to the last broker when autoStart is on; otherwise a closed client fails.
	private void ensureConnected() throws IOException {
		if (socket != null)
			return;
		if (!autoStart || host == null)
			throw fail(ERROR_NOT_CONNECTED, "Not connected");
		connect(host, port, clientId);
	}

	private AppException fail(int code, String message) {
		onError(code, message);
		return new AppException(code, message);
	}

	// The broker closed the connection.
	private AppException lost() {
		close();
		onDisconnected(ERROR_CLOSED, "Connection closed by the broker");
		return new AppException(ERROR_CLOSED, "Connection closed by the broker");
	}

	private void close() {
		try {
			socket.close();
		} catch (IOException e) {
			// closed either way
		}
		socket = null;
		subscriptions.clear();
		pendingRelease.clear();
	}
}
