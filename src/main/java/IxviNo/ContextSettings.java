package IxviNo;

/*
 * What a request context adds to the connection's HTTP settings: its own "timeout" attribute
 * (seconds), which a statement may set for the requests it makes.
 */
public class ContextSettings {
	private final int timeout;

	private ContextSettings(int timeout) {
		this.timeout = timeout;
	}

	public static ContextSettings fromContext(RequestContext context) {
		// A missing or non-numeric timeout attribute reads as 0, and it is read once, when the
		// settings are made.
		return new ContextSettings(StringUtils.toInt(context.getString("timeout"), 0));
	}

	// The context's timeout in seconds, 0 when it sets none.
	int getTimeout() {
		return timeout;
	}
}
