package IxviNo;

import java.net.URI;
import java.util.Hashtable;
import java.util.LinkedHashMap;

/*
 * Follows an authorization URL to the local callback without a person, in place of a browser when
 * the "__httptestfile" inputs select it: requests each page, follows its redirects, and takes the
 * code from the redirect that reaches the callback's host and port.
 */
public class SimulatedBrowser {
    /**
     * The first URL and up to MAX_REDIRECTS redirect targets are checked against the callback. A
     * redirect beyond that ends in the error after the loop.
     */
    private static final int MAX_REDIRECTS = 10;

    public static String authorize(WebClient client, String authUrl, String host, int port) throws ProviderException {
        String url = authUrl;
        for (int i = 0; i <= MAX_REDIRECTS; i++) {
            URI uri = URI.create(url);
            // The callback is never requested; its parameters are read from the URL itself.
            // getPort() is -1 when the URL gives no port, so such a URL only matches when port is
            // -1.
            if (host.equalsIgnoreCase(uri.getHost()) && port == uri.getPort()) {
                Hashtable<String, String> params = queryParams(uri.getRawQuery());
                if (params.containsKey("error")) {
                    OAuthFlow.throwOAuthError(null, null, params.get("error"), params.get("error_description"), params.get("error_uri"));
                }
                // Here "code" is the OAuth 2 parameter and "oauth_verifier" the OAuth 1 one. The
                // result is null when the callback carries neither.
                return params.containsKey("code") ? params.get("code") : params.get("oauth_verifier");
            }
            OAuthResponse response = client.send("GET", url, new LinkedHashMap<String, String>(), null);
            String location = response.getHeader("Location");
            // Any status outside 3xx fails, and so does a 3xx without a Location header.
            if (response.getStatus() / 100 != 3 || location == null) {
                throw ErrorFactory.create("The authorization page answered {0} without a redirect to the callback http://{1}:{2}/.",
                        response.getStatus(), host, port);
            }
            // A relative Location is resolved against the page that sent it.
            url = uri.resolve(location).toString();
        }
        throw ErrorFactory.create("More than {0} redirects from the authorization URL.", MAX_REDIRECTS);
    }

    // The parameters of a raw query string, decoded.
    static Hashtable<String, String> queryParams(String query) {
        Hashtable<String, String> params = new Hashtable<String, String>();
        for (String pair : query == null ? new String[0] : query.split("&")) {
            // The limit of 2 keeps any further '=' in the value: "a=b=c" gives a -> "b=c". A name
            // without '=' maps to "". Empty names, as in "&&", are skipped. A repeated name keeps
            // its last value.
            String[] nv = pair.split("=", 2);
            if (!nv[0].isEmpty()) {
                params.put(StringUtils.decode(nv[0]), nv.length > 1 ? StringUtils.decode(nv[1]) : "");
            }
        }
        return params;
    }
}
