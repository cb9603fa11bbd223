package IxviNo;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.nio.charset.StandardCharsets;

/*
 * Sends a RestRequest with a method (GET, POST, ...) through the JDK's HttpURLConnection and gives
 * the response body. An HTTP error status raises a ProviderException whose code is the status and
 * whose message holds the status line and the body.
 */
public class HttpExecutor {

	public String execute(RestRequest request, String method) throws ProviderException {
		try {
			HttpURLConnection connection = request.open(method);
			if (request.getBody() != null && request.getSettings().isEnabled()) {
				connection.setDoOutput(true);
				try (OutputStream out = connection.getOutputStream()) {
					out.write(request.getBody().getBytes(StandardCharsets.UTF_8));
				}
			}
			int status = connection.getResponseCode();
			String body = "";
			try (InputStream in = status >= 400 ? connection.getErrorStream() : connection.getInputStream()) {
				if (in != null)
					body = new String(in.readAllBytes(), StandardCharsets.UTF_8);
			}
			if (status >= 400)
				throw ErrorFactory.create(status, ErrorType.DATA_SOURCE, "HTTP {0} {1}: {2}", status, connection.getResponseMessage(), body);
			return body;
		} catch (IOException e) {
			throw ErrorUtils.wrap(e);
		}
	}
}
