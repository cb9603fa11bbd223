package IxviNo;

import java.util.List;
import java.util.Map;

/*
 * An HTTP response as WebClient received it: status, headers and body.
 */
public class OAuthResponse {
    private final int status;
    private final Map<String, List<String>> headers;
    private final String body;

    public OAuthResponse(int status, Map<String, List<String>> headers, String body) {
        this.status = status;
        this.headers = headers;
        this.body = body;
    }

    public int getStatus() {
        return status;
    }

    public String getBody() {
        return body;
    }

    // The first value of a header, matched without regard to case; null when absent.
    public String getHeader(String name) {
        for (Map.Entry<String, List<String>> e : headers.entrySet()) {
            if (e.getKey() != null && e.getKey().equalsIgnoreCase(name) && !e.getValue().isEmpty()) {
                return e.getValue().get(0);
            }
        }
        return null;
    }

    // The headers as "Name: value" lines.
    public String getHeaderText() {
        StringBuilder text = new StringBuilder();
        for (Map.Entry<String, List<String>> e : headers.entrySet()) {
            for (String value : e.getValue()) {
                text.append(e.getKey() == null ? value : e.getKey() + ": " + value).append("\r\n");
            }
        }
        return text.toString();
    }
}
