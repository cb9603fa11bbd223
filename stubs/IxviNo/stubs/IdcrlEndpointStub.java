package IxviNo.stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Base64;

/*
 * Stand-in for the SharePoint Online IDCRL endpoint (<site>/_vti_bin/idcrl.svc/), the sign-in
 * service that trades a BPOSIDCRL security token for the site's SPOIDCRL cookie. It checks the
 * "Authorization: BPOSIDCRL <token>" header (401 without it) and answers with a cookie derived
 * from the token. Listens on 127.0.0.1:
 *     java -cp target/test-classes IxviNo.stubs.IdcrlEndpointStub <port>
 */
public class IdcrlEndpointStub {
    private static final String PATH = "/_vti_bin/idcrl.svc/";
    private final HttpServer server;

    public IdcrlEndpointStub(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    /** The cookie given for a token: SPOIDCRL=<base64url of the token's SHA-256>. */
    public static String cookieFor(String token) {
        try {
            byte[] hash = MessageDigest.getInstance("SHA-256").digest(token.getBytes(StandardCharsets.UTF_8));
            return "SPOIDCRL=" + Base64.getUrlEncoder().withoutPadding().encodeToString(hash);
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    private void handle(HttpExchange ex) throws IOException {
        String auth = ex.getRequestHeaders().getFirst("Authorization");
        String token = auth != null && auth.startsWith("BPOSIDCRL ") ? auth.substring(10).trim() : "";
        int status;
        String body;
        if (!ex.getRequestURI().getPath().endsWith(PATH)) {
            status = 404;
            body = "No such endpoint: " + ex.getRequestURI().getPath();
        } else if (token.isEmpty()) {
            status = 401;
            body = "A BPOSIDCRL security token is required.";
            ex.getResponseHeaders().add("WWW-Authenticate", "BPOSIDCRL");
        } else {
            // Any non-empty token gets a cookie here, whereas the real endpoint first checks that
            // the token is valid.
            status = 200;
            body = "";
            ex.getResponseHeaders().add("Set-Cookie", cookieFor(token) + "; path=/; HttpOnly");
        }
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        ex.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }

    public static void main(String[] args) throws IOException {
        IdcrlEndpointStub stub = new IdcrlEndpointStub(Integer.parseInt(args[0]));
        System.out.println("IDCRL endpoint stand-in on http://127.0.0.1:" + stub.getPort() + PATH);
    }
}
