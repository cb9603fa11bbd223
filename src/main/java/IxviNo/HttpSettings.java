package IxviNo;

import java.util.LinkedHashMap;
import java.util.Map;

/*
 * Settings of one HTTP request: address, content type, authorization, extra headers, whether it
 * sends a body (enabled), and the timeout in seconds: the context's, else the connection's
 * Timeout property (0 waits without limit).
 */
public class HttpSettings {
	private boolean enabled;
	private String url;
	private String contentType;
	private String authorization;
	private final Map<String, String> headers = new LinkedHashMap<>();
	private final int timeout;

	public HttpSettings(PropertySet connProps, ContextSettings context) {
		timeout = context.getTimeout() > 0 ? context.getTimeout() : StringUtils.toInt(connProps.get("Timeout"), 300);
	}

	// Lets the request send its body (post data).
	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public void setContentType(String contentType) {
		this.contentType = contentType;
	}

	public void setAuthorization(String authorization) {
		this.authorization = authorization;
	}

	public void addHeader(String name, String value) {
		headers.put(name, value);
	}

	boolean isEnabled() {
		return enabled;
	}

	String getUrl() {
		return url;
	}

	String getContentType() {
		return contentType;
	}

	String getAuthorization() {
		return authorization;
	}

	Map<String, String> getHeaders() {
		return headers;
	}

	int getTimeout() {
		return timeout;
	}
}
