package IxviNo;

/*
 * What a ForwardingMqttHandler forwards its MQTT client's events to. The caller implements the
 * events and hands in the context that the client is created with.
 */
abstract class MqttTarget {
	Object context = null;

	public MqttTarget(Object context) {
		this.context = context;
	}

	public abstract void onConnected(int eventId, String content);

	public abstract void onDisconnected(int eventId, String content);

	public abstract void onError(int eventId, String content);

	public abstract void onReady();

	public abstract void onSubscribe(String topic, int maxLength, String pattern, String fieldTypes);

	public abstract void onSubscribed(String topic);

	public abstract void onPacket(byte[] payload, boolean isPublish);

	public abstract void onMessage(byte[] data, String topic, String filterExpression, String format, boolean[] fields);
}
