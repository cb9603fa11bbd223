/*
 * Drives OAuthOperationHandler through input strings of the form "operationName=...;Name=value",
 * with a Connection rebuilt for each test. Its properties point at a fresh OAuth server stub and
 * hold the service credentials. Tokens the handler obtains are written back into that Connection,
 * which is how a later refresh finds them. Service operations reach a second stub through the
 * request's "url" attribute, and failures come back as FunctionException.
 */
package IxviNo;

import static org.junit.jupiter.api.Assertions.*;

import IxviNo.stubs.OAuthServerStub;
import IxviNo.stubs.ReckonApiStub;
import java.util.List;
import java.util.Map;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class OAuthOperationHandlerTest {
    private OAuthServerStub oauth;
    private Connection connection;

    @BeforeEach
    void start() throws Exception {
        oauth = new OAuthServerStub(0, "client", "secret", "user", "password");
        connection = new Connection(new PropertySet());
        // Property names differ from OAuthFlowTest's settings keys; nothing listens on the
        // callback's port 9, because codeFrom reads the verifier from the redirect.
        for (String s : new String[] {"OAuthClientId=client", "OAuthClientSecret=secret", "CallbackURL=http://127.0.0.1:9/cb",
                "OAuthAuthorizationURL=" + oauth.getUrl() + "/authorize", "OAuthAccessTokenURL=" + oauth.getUrl() + "/token",
                "SubscriptionKey=key-1", "CompanyFile=Acme/Stock.QBW", "User=Admin", "Password=pw", "PollingInterval=20"}) {
            connection.getProperties().set(s.split("=", 2)[0], s.split("=", 2)[1]);
        }
    }

    @AfterEach
    void stop() {
        oauth.stop();
    }

    /**
     * Each call gets a new RequestContext but the same Connection, so only the Connection carries
     * state between operations.
     */
    private List<Map<String, String>> handle(String input, String url) {
        RequestContext request = new RequestContext();
        request.setInput(input);
        request.setAttribute("connection", connection);
        request.setAttribute("url", url);
        new OAuthOperationHandler().handle(request);
        return request.getOutputs();
    }

    @Test
    void authorizationUrlThenTokenThenRefresh() throws Exception {
        String url = handle("operationName=GetOAuthAuthorizationURL;State=s9", null).get(0).get("url");
        assertTrue(url.startsWith(oauth.getUrl() + "/authorize?") && url.contains("state=s9"), url);
        Map<String, String> token = handle("operationName=GetOAuthAccessToken;AuthMode=WEB;Verifier="
                + OAuthFlowTest.codeFrom(url), null).get(0);
        assertTrue(token.get("token").startsWith("at_"));
        // The access token is stored under "token" and the refresh token under
        // "OAuthRefreshToken", so RefreshOAuthAccessToken needs nothing beyond its name.
        assertEquals(token.get("token"), connection.getValue("token"));
        assertEquals(token.get("param:refresh_token"), connection.getValue("OAuthRefreshToken"));
        Map<String, String> refreshed = handle("operationName=RefreshOAuthAccessToken", null).get(0);
        assertTrue(refreshed.get("token").startsWith("at_"), refreshed.toString());
        assertNotEquals(token.get("token"), refreshed.get("token"));
        assertEquals(refreshed.get("token"), connection.getValue("token"));
    }

    @Test
    void supportedVersionsAndUserFilesFromTheReckonService() throws Exception {
        // This token and the "key-1" subscription key set up above must match what the stub
        // accepts.
        connection.getProperties().set("token", "tok-1");
        ReckonApiStub reckon = new ReckonApiStub(0, "tok-1", "key-1");
        try {
            reckon.addCompanyFile("Acme\\Stock.QBW", "Admin", "pw", "2021.R2.AU");
            List<Map<String, String>> versions = handle("operationName=SupportedVersions", reckon.getUrl());
            // The list starts with an "AU" entry and ends at version "6.1".
            assertEquals("6.1", versions.get(versions.size() - 1).get("Version"));
            assertEquals("AU", versions.get(0).get("Country"));
            Map<String, String> file = handle("operationName=UserFiles", reckon.getUrl()).get(0);
            // FileName is the last segment of the stored path; FilePath keeps the full backslash
            // path.
            assertEquals("Stock.QBW", file.get("FileName"));
            assertEquals("Acme\\Stock.QBW", file.get("FilePath"));
        } finally {
            reckon.stop();
        }
    }

    @Test
    void errorsComeBackAsFunctionException() {
        FunctionException e = assertThrows(FunctionException.class,
                () -> handle("operationName=GetOAuthAccessToken;AuthMode=WEB;Verifier=unknown", null));
        // The same token failure seen in OAuthFlowTest (code 196612) surfaces here as
        // FunctionException, keeping its code and message.
        assertEquals(196612, e.getCode());
        assertTrue(e.getMessage().startsWith("Failed to retrieve OAuth token information. invalid_grant"), e.getMessage());
    }
}
