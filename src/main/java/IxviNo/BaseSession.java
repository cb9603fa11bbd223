package IxviNo;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpCookie;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/*
 * An HTTP client session: one request at a time, built from the session's settings (method, post
 * data, charset, authorization, other headers); the request's header block and the response's
 * status line, headers, body and cookies are kept for reading. Settings are read and written
 * through config("Name") / config("Name=Value").
 */
public class BaseSession {
    protected static final byte[] emptyBytes = new byte[0];
    private static final String[] METHODS = {"GET", "POST", "PUT", "DELETE"};

    /** The body of the next request. */
    protected byte[] postData = emptyBytes;
    /** The header block of the last request, as sent. */
    protected final ByteArrayOutputStream requestHeaders = new ByteArrayOutputStream();

    private int requestMethod;
    private String charset = "";
    private String authorization = "";
    private String otherHeaders = "";
    private boolean managed;
    private int timeout = 60;
    private final Map<String, HttpCookie> keptCookies = new LinkedHashMap<>();

    private String statusLine = "";
    private String responseHeaders = "";
    private byte[] responseBody = emptyBytes;
    private final List<HttpCookie> cookies = new ArrayList<>();

    /** parent and options belong to the owner; the session keeps neither. */
    public BaseSession(Object parent, Object options) {
    }

    /** Reads ("Name") or writes ("Name=Value") a setting. */
    public String config(String setting) throws ServiceException {
        return config(new RequestParameter(setting));
    }

    /** The session's own settings: Timeout (seconds). */
    protected String config(RequestParameter rp) throws ServiceException {
        if (rp.is("Timeout")) {
            if (rp.isGet()) {
                return timeout + "";
            }
            timeout = rp.getIntValue();
            return "";
        }
        throw new ServiceException(-1, "Unknown setting: " + rp.getName());
    }

    protected void setPostData(byte[] data) {
        postData = data;
    }

    /** 0 GET, 1 POST, 2 PUT, 3 DELETE. */
    protected void setRequestMethod(int method) {
        requestMethod = method;
    }

    /** The charset named in the Content-Type of a request with a body. */
    protected void setCharset(String charset) {
        this.charset = charset;
    }

    /** The Authorization header's value ("" for none). */
    protected void setAuthorization(String authorization) {
        this.authorization = authorization;
    }

    /** Further header lines, "Name: value" separated by CRLF. */
    protected void setOtherHeaders(String headers) {
        otherHeaders = headers;
    }

    /** When set, cookies received are kept and sent with later requests. */
    protected void setManaged(boolean managed) {
        this.managed = managed;
    }

    /** Sends the request to url; a status of 400 or more is an error with the status as its code. */
    protected void sendRequest(String url) throws ServiceException {
        // Everything from the last response is cleared first, so a failed request leaves no stale
        // status, headers, body or cookies.
        statusLine = "";
        responseHeaders = "";
        responseBody = emptyBytes;
        cookies.clear();
        requestHeaders.reset();
        // requestMethod must be 0 to 3; other values fail here, before the try.
        String method = METHODS[requestMethod];
        // A null body is sent as empty.
        byte[] body = postData == null ? emptyBytes : postData;
        // Only POST and PUT send a body, Content-Type and Content-Length.
        boolean hasBody = requestMethod == 1 || requestMethod == 2;
        try {
            URL u = URI.create(url).toURL();
            HttpURLConnection c = (HttpURLConnection) u.openConnection();
            c.setRequestMethod(method);
            // The timeout is in seconds; 0 means the connection waits without limit.
            c.setConnectTimeout(timeout * 1000);
            c.setReadTimeout(timeout * 1000);
            // Redirects are not followed; a 3xx comes back as the response.
            c.setInstanceFollowRedirects(false);
            StringBuilder head = new StringBuilder();
            // The text built in head is only a record; the connection writes its own request line,
            // Host and Content-Length.
            head.append(method).append(' ').append(u.getFile().isEmpty() ? "/" : u.getFile()).append(" HTTP/1.1\r\n");
            head.append("Host: ").append(u.getAuthority()).append("\r\n");
            if (!StringUtils.isEmpty(authorization)) {
                header(c, head, "Authorization", authorization);
            }
            if (hasBody) {
                header(c, head, "Content-Type", "text/xml" + (StringUtils.isEmpty(charset) ? "" : "; charset=" + charset));
                head.append("Content-Length: ").append(body.length).append("\r\n");
            }
            // Lines without a colon, or starting with one, are skipped.
            for (String line : otherHeaders.split("\r?\n")) {
                int colon = line.indexOf(':');
                if (colon > 0) {
                    header(c, head, line.substring(0, colon).trim(), line.substring(colon + 1).trim());
                }
            }
            // Kept cookies are keyed by name, so a later cookie replaces an earlier one of the
            // same name; they are joined by "; ".
            if (managed && !keptCookies.isEmpty()) {
                StringBuilder cookie = new StringBuilder();
                for (HttpCookie k : keptCookies.values()) {
                    cookie.append(cookie.length() > 0 ? "; " : "").append(k);
                }
                header(c, head, "Cookie", cookie.toString());
            }
            head.append("\r\n");
            // ISO-8859-1 writes each header character as one byte.
            requestHeaders.write(head.toString().getBytes(StandardCharsets.ISO_8859_1));
            if (hasBody) {
                c.setDoOutput(true);
                try (OutputStream out = c.getOutputStream()) {
                    out.write(body);
                }
            }
            int status = c.getResponseCode();
            statusLine = c.getHeaderField(0);
            StringBuilder headers = new StringBuilder();
            // Field 0 is the status line; header keys run from 1 until a null key.
            for (int i = 1; c.getHeaderFieldKey(i) != null; i++) {
                String name = c.getHeaderFieldKey(i);
                String value = c.getHeaderField(i);
                headers.append(headers.length() > 0 ? "\r\n" : "").append(name).append(": ").append(value);
                if (name.equalsIgnoreCase("Set-Cookie")) {
                    for (HttpCookie k : HttpCookie.parse("Set-Cookie: " + value)) {
                        // Version 0 makes the cookie's text plain "name=value", the form the
                        // Cookie header takes.
                        k.setVersion(0);
                        cookies.add(k);
                        if (managed) {
                            keptCookies.put(k.getName(), k);
                        }
                    }
                }
            }
            responseHeaders = headers.toString();
            // An error status reads the error stream, which may be null; any body is kept before
            // the exception is thrown.
            InputStream in = status >= 400 ? c.getErrorStream() : c.getInputStream();
            if (in != null) {
                try (in) {
                    responseBody = in.readAllBytes();
                }
            }
            if (status >= 400) {
                // The HTTP status becomes the exception's code.
                throw new ServiceException(status, "HTTP error: " + statusLine);
            }
        } catch (IOException | IllegalArgumentException e) {
            // Network failures and malformed URLs become code -1.
            throw new ServiceException(-1, ServiceException.describe(e));
        }
    }

    private static void header(HttpURLConnection c, StringBuilder head, String name, String value) {
        c.setRequestProperty(name, value);
        head.append(name).append(": ").append(value).append("\r\n");
    }

    protected int getCookieCount() {
        return cookies.size();
    }

    /** A cookie of the last response; its text is "name=value". */
    protected HttpCookie getCookie(int index) {
        return cookies.get(index);
    }

    protected String getStatusLine() {
        return statusLine;
    }

    /** The last response's header lines, separated by CRLF. */
    protected String getResponseHeaders() {
        return responseHeaders;
    }

    protected byte[] getResponseBody() {
        return responseBody;
    }
}
