/*
 * Relays every event of an MQTT client to a single target object: disconnection, connection,
 * error, ready, subscription, packet and message callbacks. The constructor takes its context from
 * the target and then sets protocol "mqtt", mode 2 and auto start off. Packets raised while reset
 * is running are dropped, using a flag that is cleared in a finally block.
 */
package IxviNo;

/**
 * An internal MQTT client handler which forwards its events to its target.
 */
class ForwardingMqttHandler extends MqttClientBase {
	private MqttTarget target = null;
	private boolean suppressForwarding = false;

	public ForwardingMqttHandler(MqttTarget target) {
		super(null, target.context);

		this.target = target;
		configureDefaults();
	}

	@Override
	public void reset() {
		// Makes onPacket ignore any packets emitted during super.reset; the finally block clears
		// the flag even if reset throws.
		suppressForwarding = true;
		try {
			super.reset();
		} finally {
			suppressForwarding = false;
		}
	}

	@Override
	public void onDisconnected(int eventId, String content) {
		this.target.onDisconnected(eventId, content);
	}

	@Override
	public void onError(int eventId, String content) {
		// The base class handles the error first, and only then does the target see it.
		super.onError(eventId, content);
		this.target.onError(eventId, content);
	}

	@Override
	public void onConnected(int eventId, String content) {
		this.target.onConnected(eventId, content);
	}

	@Override
	public void onReady() {
		this.target.onReady();
	}

	@Override
	public void onSubscribed(String topic) {
		this.target.onSubscribed(topic);
	}

	@Override
	protected void onPacket(int controlPacketType, byte[] payload, boolean isPublish, boolean isTextMessage) {
		// Only the payload and the publish flag reach the target; the control packet type and the
		// text flag are dropped.
		if (!this.suppressForwarding)
			this.target.onPacket(payload, isPublish);
	}
	
	@Override
	public void onSubscribe(String topic, int maxLength, String pattern, String fieldTypes) {
		this.target.onSubscribe(topic, maxLength, pattern, fieldTypes);
	}

	@Override
	public void onMessage(byte[] data, String topic, String filterExpression, String format, boolean[] fields) {
		this.target.onMessage(data, topic, filterExpression, format, fields);
	}
	
	private void configureDefaults() {
		setProtocol("mqtt");
		setMode(2);
		setAutoStart(false);
	}
}
