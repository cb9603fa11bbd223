/*
 * Listens on a local address for the OAuth redirect and hands its query parameters to the shared
 * OAuthSettings. A caller sets host, port, pages and SSL mode, calls enableSsl before start when
 * SSL is on so that start can load the PKCS#12 store it made, then calls start, polls isWaiting
 * and processEvents until the redirect arrives, reads isSuccess and calls stop. Every request goes
 * to answer on the server's own thread. Only a request that carries the verifier parameter or an
 * error counts as the redirect, and it counts down the latch the polling side waits on.
 */
package IxviNo;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.util.Hashtable;
import java.util.UUID;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/*
 * The local HTTP listener that takes the OAuth redirect: on 127.0.0.1 (or the host set), on the port
 * set or a free one, over HTTPS with a self-signed certificate when SSL is on. It keeps the parameters
 * the redirect carried (the code, or the error) in the OAuthSettings and answers with the success or
 * failure page.
 */
public class CallbackServer {
    private final OAuthSettings config;
    /**
     * Counted down only by a request that carries the callback parameters; isWaiting and
     * processEvents read it from the polling thread.
     */
    private final CountDownLatch answered = new CountDownLatch(1);
    private String host = "127.0.0.1";
    private int port;
    private int sslMode;
    private String certificate = "";
    private String certificatePassword = "";
    private String successPage = "";
    private String failurePage = "";
    private HttpServer server;
    /**
     * Written on the server's handler thread and read by the caller, hence volatile.
     */
    private volatile boolean success;

    public CallbackServer(OAuthSettings config) {
        this.config = config;
    }

    public void setSuccessPage(String page) { successPage = page; }

    public void setFailurePage(String page) { failurePage = page; }

    public String getHost() { return host; }

    public void setHost(String host) { this.host = host; }

    // The port set, or once started the port it listens on.
    public int getPort() { return port; }

    public void setPort(int port) { this.port = port; }

    // 0: HTTP; else HTTPS with the certificate enableSsl made.
    public void setSslMode(int mode) { sslMode = mode; }

    public String getCertificate() { return certificate; }

    public String getCertificatePassword() { return certificatePassword; }

    // Makes a self-signed certificate for the host with the JDK's keytool, in a PKCS#12 file.
    public void enableSsl() throws ProviderException {
        try {
            Path store = Files.createTempFile("oauth-callback", ".p12");
            // Only the unique temporary path is kept; the empty file is removed so that keytool
            // creates the store at that path itself.
            Files.delete(store);
            // A random UUID is both the store password and the key password, and start loads the
            // store with it.
            String password = UUID.randomUUID().toString();
            // Stderr is merged into stdout, so the single read below takes all of keytool's
            // messages and no second pipe is left unread.
            Process keytool = new ProcessBuilder(Paths.get(System.getProperty("java.home"), "bin", "keytool").toString(),
                    "-genkeypair", "-alias", "callback", "-keyalg", "RSA", "-keysize", "2048", "-validity", "1",
                    "-dname", "CN=" + host, "-ext", "SAN=dns:localhost,ip:127.0.0.1", "-storetype", "PKCS12",
                    "-keystore", store.toString(), "-storepass", password, "-keypass", password).redirectErrorStream(true).start();
            // The output is read to the end before waitFor, so the pipe drains while keytool runs;
            // when the exit code is not zero, this text becomes the exception message.
            String output = new String(keytool.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
            if (keytool.waitFor() != 0) {
                throw new IOException(output);
            }
            // These are set only after keytool succeeds, so a failed run leaves the previous
            // values in place.
            certificate = store.toString();
            certificatePassword = password;
        } catch (Exception e) {
            throw ErrorUtils.wrap(e, ErrorFactory.builder("Cannot make the OAuth callback's certificate: "
                    + ServiceException.describe(e)).code(196612).build());
        }
    }

    public void start() throws ProviderException {
        try {
            // A port of 0 lets the system pick a free one, which is read back after start.
            InetSocketAddress address = new InetSocketAddress(host, port);
            // SSL needs certificate and certificatePassword from enableSsl, and the same password
            // opens both the store and its key.
            if (sslMode != 0) {
                KeyStore keys = KeyStore.getInstance("PKCS12");
                try (InputStream in = Files.newInputStream(Paths.get(certificate))) {
                    keys.load(in, certificatePassword.toCharArray());
                }
                KeyManagerFactory managers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
                managers.init(keys, certificatePassword.toCharArray());
                SSLContext context = SSLContext.getInstance("TLS");
                context.init(managers.getKeyManagers(), null, null);
                // A backlog of 0 leaves the queue length to the system default.
                HttpsServer https = HttpsServer.create(address, 0);
                https.setHttpsConfigurator(new HttpsConfigurator(context));
                server = https;
            } else {
                server = HttpServer.create(address, 0);
            }
            // The root context receives every path, and answer tells the redirect apart from other
            // requests.
            server.createContext("/", this::answer);
            server.start();
            // A requested 0 is replaced by the port actually bound, so getPort reports where the
            // server listens.
            port = server.getAddress().getPort();
        } catch (Exception e) {
            // Keeps isRunning false when creating the server, loading the store or binding fails.
            server = null;
            throw ErrorUtils.wrap(e, ErrorFactory.builder("Cannot listen for the OAuth callback on " + host + ":" + port + ": "
                    + ServiceException.describe(e)).code(196612).build());
        }
    }

    // The redirect carries the code (oauth_verifier for 1.0) or an error; other requests are not it.
    private void answer(HttpExchange exchange) throws IOException {
        Hashtable<String, String> params = SimulatedBrowser.queryParams(exchange.getRequestURI().getRawQuery());
        // With code as the verifier parameter, both ?code=abc and ?error=access_denied count; a
        // request with neither parameter gets the 404 page.
        boolean callback = params.containsKey(config.getVerifierParamName()) || params.containsKey("error");
        byte[] page = "Not found".getBytes(StandardCharsets.UTF_8);
        if (callback) {
            config.setReturnedParams(params);
            // Any error parameter means failure, even if a code came with it.
            success = !params.containsKey("error");
            page = (success ? successPage : failurePage).getBytes(StandardCharsets.UTF_8);
        }
        exchange.getResponseHeaders().set("Content-Type", "text/html; charset=utf-8");
        exchange.sendResponseHeaders(callback ? 200 : 404, page.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(page);
        }
        // The latch is counted down only after the page is written, so the caller does not see the
        // redirect before the browser has its answer. A later callback overwrites the parameters
        // and success again, but the latch stays at zero.
        if (callback) {
            answered.countDown();
        }
    }

    public boolean isRunning() { return server != null; }

    public boolean isWaiting() { return answered.getCount() > 0; }

    // Waits a moment for the redirect.
    public void processEvents() {
        try {
            // Returns after at most 100 ms, or sooner once the redirect has arrived.
            answered.await(100, TimeUnit.MILLISECONDS);
        } catch (InterruptedException e) {
            // Restores the interrupt flag so that the caller's code can still see it.
            Thread.currentThread().interrupt();
        }
    }

    public boolean isSuccess() { return success; }

    public void stop() {
        if (server != null) {
            // A delay of 0 stops the server at once; clearing server makes a second stop do
            // nothing and makes isRunning false.
            server.stop(0);
            server = null;
        }
    }
}
