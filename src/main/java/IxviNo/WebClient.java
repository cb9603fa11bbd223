/*
 * Sends each OAuth HTTP request over HttpURLConnection, or answers it from a recorded test file
 * instead. send logs the masked URL first. When getTestFile is non-empty, send takes the answer
 * from a TestRecorder cached in the connection settings under "replay:" plus the file name, so
 * every client sharing those settings consumes that file's entries in turn. Otherwise it opens a
 * connection with the proxy, timeout and optional server certificate set beforehand, then reads
 * the body. When a recorder was made from GenHTTPTestFile, the exchange is appended to it. Any
 * failure is rethrown through ErrorUtils.wrap with code 196612 and the masked URL.
 */
package IxviNo;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.Proxy;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Map;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

/*
 * The HTTP client of the OAuth calls, over HttpURLConnection: sends one request without following
 * redirects, through the proxy given, trusting the server certificate given ("*": any), and writes
 * each exchange to the test recorder when one is set. With a test file set, the file's recorded
 * exchanges answer instead of the network.
 */
public class WebClient {
    private final ConnectionSettings settings;
    private String sslServerCert;
    private Proxy proxy;
    private String proxyAuthorization;
    /**
     * Seconds, multiplied by 1000 for both the connect and read timeouts; under
     * HttpURLConnection's rules 0 means no time limit.
     */
    private int timeout = 60;
    private OperationLog logger;
    private TestRecorder recorder;
    /**
     * Set per operation; when non-empty it wins over the connection's HTTPTestFile setting.
     */
    private String testFile;

    public WebClient(ConnectionSettings settings, String sslServerCert, Proxy proxy) throws ProviderException {
        // A null settings becomes an empty set, so getValue and the replay cache in send never
        // meet null.
        this.settings = settings == null ? new ConnectionSettings(new PropertySet()) : settings;
        this.sslServerCert = sslServerCert;
        this.proxy = proxy;
        // The recorder exists only if GenHTTPTestFile is set at construction; for example, "x.txt"
        // with stream dir "out" writes to out/x.txt.
        String genFile = this.settings.getValue("GenHTTPTestFile");
        if (!StringUtils.isEmpty(genFile)) {
            recorder = TestRecorder.create(genFile, this.settings.getValue("GenHTTPTestFileStreamDir"),
                    this.settings.getValue("GenHTTPTestFileParams"));
        }
    }

    // The recorded exchanges this client stands for, when the connection names one.
    public String getTestFile() {
        // Preference order is testFile, then HTTPTestFile, then the empty string, which makes send
        // use the network.
        return StringUtils.defaultIfEmpty(testFile, StringUtils.defaultIfEmpty(settings.getValue("HTTPTestFile"), ""));
    }

    // The test file an operation names ("__httptestfile"), over the connection's.
    public void setTestFile(String file) {
        testFile = file;
    }

    public TestRecorder getTestRecorder() {
        return recorder;
    }

    public void setTestRecorder(TestRecorder recorder) {
        this.recorder = recorder;
    }

    // The names whose values never reach a log or a recording.
    public ArrayList<String> getScrubKeys() {
        // Returns a fresh copy so callers can add keys; SCRUB_KEYS itself is a fixed-size
        // Arrays.asList list, so adding to it would throw UnsupportedOperationException.
        return new ArrayList<String>(SCRUB_KEYS);
    }

    static final java.util.List<String> SCRUB_KEYS = Arrays.asList("client_secret", "code", "code_verifier",
            "password", "access_token", "refresh_token", "oauth_token_secret", "client_assertion", "assertion");

    public void setLogger(OperationLog logger) {
        this.logger = logger;
    }

    public void setProxy(Proxy proxy, String authorization) {
        this.proxy = proxy;
        this.proxyAuthorization = authorization;
    }

    public void setSslServerCert(String cert) {
        this.sslServerCert = cert;
    }

    public void setTimeout(int seconds) {
        this.timeout = seconds;
    }

    public OAuthResponse send(String method, String url, Map<String, String> headers, String body) throws ProviderException {
        LogScrubber scrubber = new LogScrubber();
        scrubber.setKeys(getScrubKeys());
        if (logger != null) {
            // Only the URL is logged, after key_value masking, so a query value such as code or
            // client_secret does not appear in the log.
            logger.log(3, ErrorCodes.OAUTH, "[OAuth] {0} {1}", method, scrubber.scrub(url, "key_value"));
        }
        if (!getTestFile().isEmpty()) {
            // One replay a connection and file: the connection's clients take the recorded answers in turn.
            TestRecorder player = (TestRecorder) settings.getObject("replay:" + getTestFile());
            if (player == null) {
                player = TestRecorder.create(getTestFile(), "", "");
                settings.setObject("replay:" + getTestFile(), player);
            }
            // The lookup key "METHOD url" has the same form that record writes, so a match needs
            // the same method and URL after masking. Each match is removed, so a repeated
            // identical request gets the next recorded entry.
            return player.replay(method + " " + url);
        }
        try {
            HttpURLConnection conn = (HttpURLConnection) (proxy == null ? new URL(url).openConnection()
                    : new URL(url).openConnection(proxy));
            // A 3xx response reaches the caller as it is, Location header included, instead of
            // being followed.
            conn.setInstanceFollowRedirects(false);
            conn.setRequestMethod(method);
            conn.setConnectTimeout(timeout * 1000);
            conn.setReadTimeout(timeout * 1000);
            // Custom trust is applied only for HTTPS and only when a certificate is configured;
            // otherwise the JDK default trust stays in force.
            if (conn instanceof HttpsURLConnection && !StringUtils.isEmpty(sslServerCert)) {
                trustServerCert((HttpsURLConnection) conn);
            }
            if (proxyAuthorization != null) {
                conn.setRequestProperty("Proxy-Authorization", proxyAuthorization);
            }
            for (Map.Entry<String, String> h : headers.entrySet()) {
                conn.setRequestProperty(h.getKey(), h.getValue());
            }
            if (body != null) {
                conn.setDoOutput(true);
                conn.getOutputStream().write(body.getBytes(StandardCharsets.UTF_8));
            }
            int status = conn.getResponseCode();
            // For status 400 or above the body comes from the error stream, which can be null when
            // there is no body; that gives an empty text.
            InputStream in = status >= 400 ? conn.getErrorStream() : conn.getInputStream();
            String text = in == null ? "" : new String(in.readAllBytes(), StandardCharsets.UTF_8);
            OAuthResponse response = new OAuthResponse(status, conn.getHeaderFields(), text);
            if (recorder != null) {
                // The raw URL and body are passed in; TestRecorder.record masks them itself before
                // writing.
                recorder.record(method + " " + url, body == null ? "" : body, status, response.getHeaderText(), text);
            }
            return response;
        } catch (Exception e) {
            throw ErrorUtils.wrap(e, ErrorFactory.builder("HTTP request to " + scrubber.scrub(url, "key_value")
                    + " failed: " + ServiceException.describe(e)).code(196612).build());
        }
    }

    // Trusts the one certificate given (PEM text or a file), or any with "*".
    private void trustServerCert(HttpsURLConnection conn) throws Exception {
        TrustManager[] trust;
        // "*" installs a trust manager that accepts any chain and a hostname verifier that accepts
        // any host.
        if ("*".equals(sslServerCert)) {
            trust = new TrustManager[] {new X509TrustManager() {
                public void checkClientTrusted(X509Certificate[] chain, String authType) {
                }

                public void checkServerTrusted(X509Certificate[] chain, String authType) {
                }

                public X509Certificate[] getAcceptedIssuers() {
                    return new X509Certificate[0];
                }
            }};
            conn.setHostnameVerifier((host, session) -> true);
        } else {
            // Text containing "-----BEGIN" is taken as the PEM content itself; any other text is
            // read as a file path.
            byte[] pem = sslServerCert.contains("-----BEGIN") ? sslServerCert.getBytes(StandardCharsets.US_ASCII)
                    : Files.readAllBytes(Paths.get(sslServerCert));
            KeyStore store = KeyStore.getInstance(KeyStore.getDefaultType());
            store.load(null, null);
            // The store holds just this certificate, so the trust managers built from it check the
            // chain against it rather than the JDK's default roots.
            store.setCertificateEntry("server", CertificateFactory.getInstance("X.509")
                    .generateCertificate(new ByteArrayInputStream(pem)));
            TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            factory.init(store);
            trust = factory.getTrustManagers();
        }
        SSLContext context = SSLContext.getInstance("TLS");
        // The socket factory is set on this connection only and leaves the JVM-wide default
        // unchanged.
        context.init(null, trust, null);
        conn.setSSLSocketFactory(context.getSocketFactory());
    }
}
