/*
 * Runs ForwardingMqttHandler against an in-memory Moquette broker on a free loopback port, and
 * checks through a Recorder subclass of MqttTarget the exact order of callbacks the handler
 * forwards. The broker's connect interceptor records client IDs in a shared set. awaitRegistered
 * polls that set, so a test subscribes only after the broker has finished taking the connection. A
 * second raw-socket client, publish, supplies QoS 1 messages for the handler to receive. The tests
 * cover a normal exchange, a reset that drains a pending message, and a refused connection.
 */
package IxviNo;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.jupiter.api.Assertions.*;

import io.moquette.broker.Server;
import io.moquette.broker.config.MemoryConfig;
import io.moquette.interception.AbstractInterceptHandler;
import io.moquette.interception.messages.InterceptConnectMessage;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Properties;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class ForwardingMqttHandlerTest {
	static Server broker;
	static int port;
	/**
	 * Written by broker threads and read by the test thread, hence a concurrent set; each test
	 * uses its own client ID because awaitRegistered consumes the entry it finds.
	 */
	static final Set<String> registered = ConcurrentHashMap.newKeySet();

	// A Moquette broker on 127.0.0.1, on a free port, in memory.
	@BeforeAll
	static void startBroker() throws IOException {
		// Port 0 makes the OS choose a free port; only the number is kept, and the socket is
		// closed at once so the broker can bind that port.
		try (ServerSocket free = new ServerSocket(0)) {
			port = free.getLocalPort();
		}
		Properties config = new Properties();
		config.setProperty("host", "127.0.0.1");
		config.setProperty("port", String.valueOf(port));
		config.setProperty("persistence_enabled", "false");
		config.setProperty("telemetry_enabled", "false");
		config.setProperty("buffer_flush_millis", "immediate");
		broker = new Server();
		// This interceptor is the broker's only hook: onSessionLoopError ignores errors, and
		// onConnect adds the client ID that awaitRegistered waits for.
		broker.startServer(new MemoryConfig(config), List.of(new AbstractInterceptHandler() {
			public String getID() { return "test"; }
			public void onSessionLoopError(Throwable error) { }
			public void onConnect(InterceptConnectMessage msg) { registered.add(msg.getClientID()); }
		}));
	}

	// Moquette takes a SUBSCRIBE only once it has marked the connection connected, which it does
	// after writing CONNACK (so after connect returns) and before it tells its interceptors.
	static void awaitRegistered(String clientId) throws InterruptedException {
		// Tries up to 500 times at 10 ms, so it gives up silently after about 5 seconds; remove
		// consumes the ID, so a second wait for the same client would wait again.
		for (int i = 0; i < 500 && !registered.remove(clientId); i++)
			Thread.sleep(10);
	}

	@AfterAll
	static void stopBroker() {
		broker.stopServer();
	}

	/**
	 * Each callback becomes a one-line string, so a test can compare the whole sequence with one
	 * assertEquals; onPacket keeps only whether the packet was a publish.
	 */
	static class Recorder extends MqttTarget {
		final List<String> events = new ArrayList<>();

		Recorder() {
			super("ctx");
		}

		public void onConnected(int eventId, String content) { events.add("connected " + eventId + " " + content); }
		public void onDisconnected(int eventId, String content) { events.add("disconnected " + eventId + " " + content); }
		public void onError(int eventId, String content) { events.add("error " + eventId + " " + content); }
		public void onReady() { events.add("ready"); }
		public void onSubscribe(String topic, int maxLength, String pattern, String fieldTypes) {
			events.add("subscribe " + topic + " " + maxLength + " " + pattern + " " + fieldTypes);
		}
		public void onSubscribed(String topic) { events.add("subscribed " + topic); }
		public void onPacket(byte[] payload, boolean isPublish) { events.add(isPublish ? "publish packet" : "packet"); }
		public void onMessage(byte[] data, String topic, String filterExpression, String format, boolean[] fields) {
			events.add("message " + topic + " " + new String(data, UTF_8) + " " + Arrays.toString(fields));
		}
	}

	// A second client: publishes one message at QoS 1 and returns once the broker has taken it.
	static void publish(String topic, String text) throws IOException {
		try (Socket socket = new Socket("127.0.0.1", port)) {
			OutputStream out = socket.getOutputStream();
			DataInputStream in = new DataInputStream(socket.getInputStream());
			// Sends a fixed CONNECT packet and reads the 4-byte CONNACK before publishing
			// anything.
			out.write(new byte[] {0x10, 17, 0, 4, 'M', 'Q', 'T', 'T', 4, 2, 0, 0, 0, 5, 'w', 'r', 'i', 't', 'e'});
			in.readFully(new byte[4]); // CONNACK
			byte[] t = topic.getBytes(UTF_8), m = text.getBytes(UTF_8);
			ByteArrayOutputStream packet = new ByteArrayOutputStream();
			// The remaining length is the topic bytes plus the message bytes plus 2 for the
			// topic-length prefix and 2 for the packet identifier, so "sensors/hall/temp" (17)
			// with "warm" (4) gives 25; both lengths go in single bytes, so this helper expects
			// short topics and messages.
			packet.write(new byte[] {0x32, (byte) (t.length + m.length + 4), 0, (byte) t.length});
			packet.write(t);
			// Packet identifier 1, which the broker's PUBACK refers back to.
			packet.write(new byte[] {0, 1});
			packet.write(m);
			out.write(packet.toByteArray());
			// Waiting for PUBACK makes publish return only once the broker has accepted the
			// message, so the handler's later receive can see it.
			in.readFully(new byte[4]); // PUBACK
			out.write(new byte[] {(byte) 0xE0, 0});
		}
	}

	@Test
	void forwardsBrokerExchangeToTarget() throws Exception {
		Recorder target = new Recorder();
		ForwardingMqttHandler handler = new ForwardingMqttHandler(target);
		handler.connect("127.0.0.1", port, "reader1");
		awaitRegistered("reader1");
		// A max length of 8, a pattern requiring a leading digit, and three field types; the
		// expected events below show how each one applies.
		handler.subscribe("sensors/+/temp", 8, "^\\d", "int,number,bool");
		publish("sensors/hall/temp", "warm"); // fails the pattern
		publish("sensors/hall/temp", "21,21.5,yes,rest");
		assertTrue(handler.receive(5000));
		handler.disconnect();
		// Raw packets are forwarded before they are interpreted: CONNACK shows as "packet" ahead
		// of "connected", and SUBACK ahead of "subscribed". Both publishes give "publish packet",
		// but only the second matches the pattern and becomes a message. Cut to 8 bytes it reads
		// "21,21.5,". The int and number fields check true, and the bool field, empty after the
		// cut, comes out false.
		assertEquals(List.of("packet", "connected 0 Connection accepted", "ready",
				"subscribe sensors/+/temp 8 ^\\d int,number,bool", "packet", "subscribed sensors/+/temp",
				"publish packet", "publish packet", "message sensors/hall/temp 21,21.5, [true, true, false]",
				"disconnected 0 Disconnected"), target.events);
	}

	@Test
	void resetForwardsNoPacketsAndLeavesClientClosed() throws Exception {
		Recorder target = new Recorder();
		List<Boolean> seen = new ArrayList<>();
		// Records isPublish for every packet the handler sees while still passing it on, so the
		// test can observe packets that never reach the target.
		ForwardingMqttHandler handler = new ForwardingMqttHandler(target) {
			@Override
			protected void onPacket(int type, byte[] payload, boolean isPublish, boolean isTextMessage) {
				seen.add(isPublish);
				super.onPacket(type, payload, isPublish, isTextMessage);
			}
		};
		handler.connect("127.0.0.1", port, "reader2");
		awaitRegistered("reader2");
		handler.subscribe("alerts", 0, null, null);
		publish("alerts", "fire");
		target.events.clear();
		seen.clear();
		// The queued "fire" publish is handled during reset (seen is [true]), yet the target gets
		// only the Reset disconnect and no packet event.
		handler.reset();
		assertEquals(List.of(true), seen); // the message came in during reset
		assertEquals(List.of("disconnected 0 Reset"), target.events);

		// autoStart is off: a closed client does not connect again by itself
		AppException e = assertThrows(AppException.class, () -> handler.receive(100));
		assertEquals(MqttClientBase.ERROR_NOT_CONNECTED, e.getCode());
		assertEquals("error 102 Not connected", target.events.get(1));
	}

	@Test
	void refusedConnectionIsReportedAndThrown() {
		Recorder target = new Recorder();
		ForwardingMqttHandler handler = new ForwardingMqttHandler(target);
		// The broker rejects the empty client ID; the target sees the raw packet, then "connected"
		// and "error" with the same code 2, before connect throws that code.
		AppException e = assertThrows(AppException.class, () -> handler.connect("127.0.0.1", port, ""));
		assertEquals(2, e.getCode());
		assertEquals(List.of("packet", "connected 2 Identifier rejected", "error 2 Identifier rejected"), target.events);
	}
}
