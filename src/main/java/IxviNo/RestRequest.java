/*
 * Wraps one HTTP call built from HttpSettings. open(method) creates the HttpURLConnection and sets
 * its method, timeouts and headers, and close() disconnects it. The body is only held here, for
 * whichever code sends it.
 */
package IxviNo;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URI;
import java.util.Map;

/*
 * One HTTP request made from HttpSettings, with its body; close() releases its connection.
 */
public class RestRequest {
	private final HttpSettings settings;
	private String body;
	private HttpURLConnection connection;

	public RestRequest(HttpSettings settings) {
		this.settings = settings;
	}

	public void setBody(String body) {
		this.body = body;
	}

	String getBody() {
		return body;
	}

	HttpSettings getSettings() {
		return settings;
	}

	// Opens the connection for the method, with the settings' timeout and headers.
	HttpURLConnection open(String method) throws IOException {
		connection = (HttpURLConnection) URI.create(settings.getUrl()).toURL().openConnection();
		connection.setRequestMethod(method);
		// The settings give seconds, so 30 becomes 30000 ms, used for both connecting and reading.
		connection.setConnectTimeout(settings.getTimeout() * 1000);
		connection.setReadTimeout(settings.getTimeout() * 1000);
		if (settings.getContentType() != null)
			connection.setRequestProperty("Content-Type", settings.getContentType());
		if (settings.getAuthorization() != null)
			connection.setRequestProperty("Authorization", settings.getAuthorization());
		// Extra headers are set last, so one with the same name replaces the Content-Type or
		// Authorization set above; null values are skipped.
		for (Map.Entry<String, String> header : settings.getHeaders().entrySet()) {
			if (header.getValue() != null)
				connection.setRequestProperty(header.getKey(), header.getValue());
		}
		return connection;
	}

	public void close() {
		if (connection != null) {
			connection.disconnect();
			// Cleared so that a second close() does nothing.
			connection = null;
		}
	}
}
