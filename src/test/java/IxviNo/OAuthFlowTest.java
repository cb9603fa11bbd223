/*
 * Runs OAuthFlow against a local OAuth server stub shared by the whole class. The tests cover the
 * 2.0 authorization code with PKCE, the password grant with refresh, browser-based flows that use
 * curl as the browser command, recording and replaying HTTP exchanges through a file, and OAuth
 * 1.0 request and access tokens. settings builds OAuthSettings from defaults overridden by
 * "name=value" extras. codeFrom acts as the browser by reading the authorize redirect. One test
 * stops the stub and starts a new one, reassigning the shared field.
 */
package IxviNo;

import static org.junit.jupiter.api.Assertions.*;
import static org.junit.jupiter.api.Assumptions.assumeTrue;

import IxviNo.stubs.OAuthServerStub;
import java.io.File;
import java.net.HttpURLConnection;
import java.net.ServerSocket;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.security.MessageDigest;
import java.util.Base64;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class OAuthFlowTest {
    static OAuthServerStub stub;

    @BeforeAll
    static void start() throws Exception {
        // Port 0 picks a free port; the client and user credentials here must match the ones
        // settings and the password grant send.
        stub = new OAuthServerStub(0, "client", "secret", "user", "password");
    }

    @AfterAll
    static void stop() {
        stub.stop();
    }

    // OAuth 2.0 settings for the stand-in; "name=value" extras add to or replace them.
    static OAuthSettings settings(String... extra) {
        ConnectionSettings config = new ConnectionSettings(new PropertySet());
        String url = stub.getUrl();
        // Nothing has to listen on the callback's port 9, because codeFrom reads the redirect
        // instead of following it.
        List<String> all = new ArrayList<>(List.of("version=2.0", "client_id=client", "client_secret=secret", "scope=read",
                "access_token_url=" + url + "/token", "authorize_url=" + url + "/authorize",
                "request_token_url=" + url + "/request_token", "callback_url=http://127.0.0.1:9/cb"));
        all.addAll(List.of(extra));
        for (String s : all) {
            // Splitting with a limit of 2 keeps values that contain "=" whole; later entries
            // overwrite earlier ones, so "callback_url=" empties the default.
            config.getProperties().set(s.split("=", 2)[0], s.split("=", 2)[1]);
        }
        return OAuthSettings.fromConfig(config);
    }

    static RequestContext request() {
        RequestContext request = new RequestContext();
        request.setAttribute("connection", new Connection(new PropertySet()));
        return request;
    }

    static OperationContext context(RequestContext request, String... input) {
        // The inputs are joined with ";" into the single parameter string ParamsParser reads.
        return new OperationContext(ParamsParser.parse(String.join(";", input)), request);
    }

    // The code (1.0: the verifier) the stand-in redirects a browser with.
    static String codeFrom(String authUrl) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(authUrl).openConnection();
        // With redirects off, the Location header carrying the code can be read rather than
        // followed.
        c.setInstanceFollowRedirects(false);
        Map<String, String> query = SimulatedBrowser.queryParams(new URL(c.getHeaderField("Location")).getQuery());
        // A 2.0 redirect carries "code" and a 1.0 redirect carries "oauth_verifier"; the lookup
        // falls back to the latter.
        return query.getOrDefault("code", query.get("oauth_verifier"));
    }

    // The flows read the platform from os.name: another platform's desktop stands in for a browser.
    static void onDesktop(Runnable flow) {
        String os = System.getProperty("os.name");
        // The property is global, so it is restored in finally even when the flow throws.
        System.setProperty("os.name", "Mac OS X");
        try {
            flow.run();
        } finally {
            System.setProperty("os.name", os);
        }
    }

    @Test
    void authorizationUrlWithPkceThenCodeForToken() throws Exception {
        OAuthSettings config = settings("pkce=true", "state=s1", "urlparam:prompt=consent");
        RequestContext request = request();
        // buildAuthUrl both returns the URL and writes it as the first output row.
        String url = OAuthFlow.buildAuthUrl(config, context(request), false);
        assertEquals(url, request.getOutputs().get(0).get("url"));
        // The expected challenge is the SHA-256 of the ASCII verifier, encoded as URL-safe Base64
        // without padding.
        String challenge = Base64.getUrlEncoder().withoutPadding().encodeToString(MessageDigest.getInstance("SHA-256")
                .digest(config.getCodeVerifier().getBytes(StandardCharsets.US_ASCII)));
        for (String part : new String[] {"response_type=code", "client_id=client", "redirect_uri=http%3A%2F%2F127.0.0.1%3A9%2Fcb",
                "state=s1", "prompt=consent", "code_challenge=" + challenge + "&code_challenge_method=S256"}) {
            assertTrue(url.contains(part), part);
        }
        config.setVerifier(codeFrom(url));
        // With the verifier set, authorize exchanges the code and appends a second row holding the
        // token and "param:"-prefixed response fields.
        OAuthFlow.authorize(config, context(request), false, 0);
        Map<String, String> row = request.getOutputs().get(1);
        assertTrue(row.get("token").startsWith("at_"));
        assertEquals("3600", row.get("param:expires_in"));
        assertEquals(config.getRefreshToken(), row.get("param:refresh_token"));
    }

    @Test
    void wrongPkceVerifierIsTheServersError() throws Exception {
        OAuthSettings config = settings("pkce=true");
        config.setVerifier(codeFrom(OAuthFlow.buildAuthUrl(config, context(request()), true)));
        // Swapping the verifier after the URL was built breaks the match with the sent challenge;
        // the server's error and description become the message, code 196612 and the "oauth.error"
        // detail.
        config.setCodeVerifier("not-the-verifier-of-the-challenge");
        ProviderException e = assertThrows(ProviderException.class,
                () -> OAuthFlow.requestAccessToken(config, context(request()), true));
        assertEquals("Failed to retrieve OAuth token information. invalid_grant: PKCE verification failed.", e.getMessage());
        assertEquals(196612, e.getCode());
        assertEquals("invalid_grant", e.getDetail("oauth.error"));
    }

    @Test
    void passwordGrantThenRefreshOnce() {
        ProviderException e = assertThrows(ProviderException.class,
                () -> OAuthFlow.authorize(settings("grant_type=password"), context(request()), true, 3));
        assertEquals("The User and Password are required for the Password grant type.", e.getMessage());
        assertEquals(327683, e.getCode());
        OAuthSettings config = settings("grant_type=password", "user=user", "password=password");
        OAuthFlow.authorize(config, context(request()), true, 3);
        String token = config.getToken();
        String refresh = config.getRefreshToken();
        assertTrue(token.startsWith("at_") && refresh.startsWith("rt_"));
        // setRefreshing(true) makes requestAccessToken use the refresh token; both tokens change,
        // and sending the old refresh token again is rejected.
        config.setRefreshing(true);
        OAuthFlow.requestAccessToken(config, context(request()), true);
        assertNotEquals(token, config.getToken());
        assertNotEquals(refresh, config.getRefreshToken());
        config.setRefreshToken(refresh);
        e = assertThrows(ProviderException.class,
                () -> OAuthFlow.requestAccessToken(config, context(request()), true));
        assertTrue(e.getMessage().contains("invalid_grant: The refresh token is unknown or used."));
    }

    @Test
    void browserFlowOnHeadlessMachine() {
        // Runs only on Unix with no desktop session, where launching a browser is expected to
        // fail.
        assumeTrue(StringUtils.getPlatform().equals("Unix") && StringUtils.isEmpty(System.getenv("XDG_CURRENT_DESKTOP")));
        ProviderException e = assertThrows(ProviderException.class,
                () -> OAuthFlow.authorize(settings(), context(request()), true, 1));
        assertEquals("Unable to launch a browser to complete the OAuth process. Please see documentation for using Headless OAuth.", e.getMessage());
    }

    @Test
    void browserFlowRecordedThenRunFromTheFile(@TempDir Path dir) throws Exception {
        assumeTrue(new File("/usr/bin/curl").canExecute());
        int port;
        // curl follows the authorize redirect to this free loopback port, where the flow waits for
        // the callback.
        try (ServerSocket free = new ServerSocket(0)) {
            port = free.getLocalPort();
        }
        String[] extra = {"pkce=true", "callback_url=http://127.0.0.1:" + port + "/", "launch_browser_cmd=/usr/bin/curl -sL"};
        // other differs only in scope, so its authorize URL differs from the recorded one.
        OAuthSettings recorded = settings(extra), replayed = settings(extra), other = settings("pkce=true", extra[1], "scope=write");
        String file = dir.resolve("oauth.txt").toString(), authorizeUrl = stub.getUrl() + "/authorize?";
        // __genhttptestfile records every exchange to the file; the stub is then stopped, so the
        // replay can succeed only from the file.
        onDesktop(() -> OAuthFlow.authorize(recorded, context(request(), "__genhttptestfile=" + file), true, 1));
        assertTrue(recorded.getToken().startsWith("at_"));
        stub.stop();
        try {
            onDesktop(() -> OAuthFlow.authorize(replayed, context(request(), "__httptestfile=" + file), true, 1));
            // Replayed tokens come back as "****", so the recorded file holds masked tokens.
            assertEquals("****", replayed.getToken());
            assertEquals("****", replayed.getRefreshToken());
            ProviderException e = assertThrows(ProviderException.class,
                    () -> onDesktop(() -> OAuthFlow.authorize(other, context(request(), "__httptestfile=" + file), true, 1)));
            // A request missing from the file fails with a message naming its method and URL.
            assertTrue(e.getMessage().contains(" holds no answer to GET " + authorizeUrl), e.getMessage());
        } finally {
            // start assigns a new stub on a new port, so later tests have a server again.
            start();
        }
    }

    @Test
    void browserFlowThroughLocalCallback() {
        assumeTrue(new File("/usr/bin/curl").canExecute());
        // An empty callback_url makes the flow pick a loopback address itself, as getCallbackUrl
        // shows afterwards.
        OAuthSettings config = settings("callback_url=", "launch_browser_cmd=/usr/bin/curl -sL");
        onDesktop(() -> OAuthFlow.authorize(config, context(request()), true, 1));
        assertTrue(config.getToken().startsWith("at_"));
        assertTrue(config.getCallbackUrl().startsWith("http://127.0.0.1:"));
    }

    @Test
    void oauth10RequestTokenThenAccessToken() throws Exception {
        RequestContext request = request();
        OAuthSettings config = settings("version=1.0");
        // For 1.0, buildAuthUrl first fetches a request token and reports it with its secret; the
        // URL carries only oauth_token.
        String url = OAuthFlow.buildAuthUrl(config, context(request), false);
        Map<String, String> row = request.getOutputs().get(0);
        assertTrue(row.get("token").startsWith("rt_") && row.get("token_secret").startsWith("rts_"));
        assertTrue(url.endsWith("/authorize?oauth_token=" + row.get("token")));
        config.setVerifier(codeFrom(url));
        OAuthFlow.authorize(config, context(request), false, 0);
        row = request.getOutputs().get(1);
        assertTrue(row.get("token").startsWith("at_") && row.get("token_secret").startsWith("ats_"), row.toString());
        // A wrong client secret makes the server reject the signature, and the HTTP status and
        // body end the message.
        ProviderException e = assertThrows(ProviderException.class,
                () -> OAuthFlow.buildAuthUrl(settings("version=1.0", "client_secret=wrong"), context(request()), false));
        assertTrue(e.getMessage().endsWith("HTTP 401: oauth_problem=signature_invalid"), e.getMessage());
        // added params whose names start alike are signed in RFC 5849 order
        request = request();
        OAuthFlow.buildAuthUrl(settings("version=1.0", "param:a=1", "param:a1=2"), context(request), false);
        assertTrue(request.getOutputs().get(0).get("token").startsWith("rt_"));
    }
}
