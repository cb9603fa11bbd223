/*
 * Tests that OAuthSettings.fromConfig turns flat key=value connection properties into typed OAuth
 * settings. Plain keys map to getters, while the "param:", "postdataparam:" and "urlparam:"
 * prefixes fill three separate maps. Named methods and store types become integer codes, and
 * indexed name/value pairs join into one claim map. An app setting can route the callback through
 * a fixed relay URL, and an unknown certificate-store name raises ProviderException.
 */
package IxviNo;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

class OAuthSettingsTest {

    /**
     * Splitting with a limit of 2 lets a value hold '=' itself, so "a=b=c" sets key a to "b=c". A
     * string with no '=' throws ArrayIndexOutOfBoundsException.
     */
    static ConnectionSettings config(String... settings) {
        ConnectionSettings config = new ConnectionSettings(new PropertySet());
        for (String s : settings) {
            config.getProperties().set(s.split("=", 2)[0], s.split("=", 2)[1]);
        }
        return config;
    }

    @Test
    void readsEachSettingFromItsProperty() {
        OAuthSettings s = OAuthSettings.fromConfig(config("access_token_url=https://as/token", "version=2.0",
                "client_id=id", "callback_url=http://localhost:3333", "state=xyz", "param:Resource=r1",
                "postdataparam:aud=a1", "urlparam:prompt=consent", "sign_method=PLAINTEXT", "jwt_cert_store_type=PFXFILE",
                "jwt_extraClaimParams[0]=tid", "jwt_extraClaimParamsValue[0]=t1", "webservertimeout=30"));
        assertEquals("https://as/token", s.getAccessTokenUrl());
        // No property names the verifier parameter, so "code" here comes from fromConfig itself.
        assertEquals("code", s.getVerifierParamName());
        assertEquals("id", s.getClientId());
        assertEquals("http://localhost:3333", s.getCallbackUrl());
        // The "state" key and the "param:" prefixed keys land in the same auth-parameter map.
        assertEquals("xyz", s.getAuthParams().get("state"));
        assertEquals("r1", s.getAuthParams().get("Resource"));
        assertEquals("a1", s.getPostDataParams().get("aud"));
        assertEquals("consent", s.getUrlParams().get("prompt"));
        // "PLAINTEXT" and "PFXFILE" both read as code 2 in their own lists.
        assertEquals(2, s.getSignMethod());
        assertEquals(2, s.getJwtCertStoreType());
        // The name from jwt_extraClaimParams[0] is paired with the value from
        // jwt_extraClaimParamsValue[0] at the same index.
        assertEquals("t1", s.getExtraClaimParams().get("tid"));
        assertEquals(30, s.getWebServerTimeout());
    }

    @Test
    void cloudHubAppSendsTheCallbackThroughTheRelay() {
        OAuthSettings s = OAuthSettings.fromConfig(config("CDataApp=CloudHub", "callback_url=http://localhost:3333"));
        // The local callback is replaced by the relay URL and travels on in the state parameter
        // instead.
        assertEquals("https://oauth.provider.example/oauth/", s.getCallbackUrl());
        assertEquals("http://localhost:3333", s.getAuthParams().get("state"));
    }

    @Test
    void unknownJwtCertTypeIsAnError() {
        ProviderException e = assertThrows(ProviderException.class,
                () -> OAuthSettings.fromConfig(config("jwt_cert_store_type=NOTATYPE")));
        // The message quotes the raw, unrecognised value.
        assertEquals("The OAuthJWTCertType value 'NOTATYPE' is invalid.", e.getMessage());
    }
}
