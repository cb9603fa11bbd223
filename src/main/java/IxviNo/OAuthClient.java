/*
 * Setters and addParam fill the client's state. Each fetch method builds a form map and a header
 * map and hands them to post, which applies the proxy, certificate and timeout settings, merges
 * the custom headers, sends a POST through the WebClient and records the status and headers. post
 * parses each answer into returned before checking it for an error and then reads the token from
 * it, so the param getters describe the latest answer. 1.0 requests go through oauthParams and
 * sendSigned, which signs the form and OAuth parameters with sign before posting.
 * buildAuthorizationUrl sends nothing; it only reads the state.
 */
package IxviNo;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.security.Signature;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Comparator;
import java.util.Hashtable;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/*
 * An OAuth 1.0 and 2.0 client over WebClient. 1.0 (RFC 5849): the request token and the access
 * token by verifier, signed HMAC-SHA1, RSA-SHA1, PLAINTEXT or HMAC-SHA256. 2.0 (RFC 6749): the
 * authorization URL with its parameters and PKCE challenge, the access token by code (with the PKCE
 * verifier, a client assertion or a JWT bearer assertion), the refresh token and password grants.
 * Keeps the parameters the server returned and the last response's status and headers; an error
 * answer raises the OAuth error (OAuthFlow.throwOAuthError).
 */
public class OAuthClient {
    /**
     * Indexed by signatureMethod: 0 HMAC-SHA1, 1 RSA-SHA1, 2 PLAINTEXT, 3 HMAC-SHA256; sign
     * branches on these indexes, so the order must stay as it is.
     */
    private static final String[] SIGNATURE_METHODS = {"HMAC-SHA1", "RSA-SHA1", "PLAINTEXT", "HMAC-SHA256"};
    private final WebClient client;
    /**
     * Names compare without case, so "sslcert" and "SSLCert" are the same entry when applySettings
     * reads it.
     */
    private final Map<String, String> settings = new TreeMap<String, String>(String.CASE_INSENSITIVE_ORDER);
    /**
     * Kept in insertion order; goes into the authorization URL and into the body of the 1.0,
     * access token and refresh requests, but not the password request.
     */
    private final Map<String, String> params = new LinkedHashMap<String, String>();
    /**
     * The last answer's parameters, refilled by readParams on each post and searched by param.
     */
    private final List<OAuthParam> returned = new ArrayList<OAuthParam>();
    /**
     * Any value other than exactly "1.0", including the empty string left by setVersion(null),
     * takes the 2.0 paths.
     */
    private String version = "1.0";
    private String callbackUrl = "";
    private String clientId = "";
    private String clientSecret = "";
    private String options = "";
    private String authScheme = "";
    private String tokenFormat = "";
    private String customHeaders = "";
    private int certStoreType;
    private String certStore = "";
    private String certPassword = "";
    private String certSubject = "";
    private String signingCertificate = "";
    /**
     * An index outside 0 to 3 makes oauthParams throw ArrayIndexOutOfBoundsException before
     * anything is sent.
     */
    private int signatureMethod;
    private String grantType = "";
    private String codeChallenge = "";
    private String codeChallengeMethod = "";
    private String codeVerifier = "";
    /**
     * When set, post adds the old refresh token to returned if the answer has none.
     */
    private boolean refreshMode;
    private boolean useJwtBearer;
    private boolean useClientAssertion;
    private String authHeaderPrefix = "OAuth";
    private String refreshToken = "";
    private String requestToken = "";
    private String requestTokenSecret = "";
    private String assertion = "";
    private String postData = "";
    private String contentType = "";
    private String sslCert = "";
    private int timeout;
    /**
     * Set by post from oauth_token (1.0) or access_token (2.0); the empty string when the answer
     * lacks it.
     */
    private String token = "";
    /**
     * Set only by sendSigned, from oauth_token_secret; the 2.0 requests leave it as it was.
     */
    private String tokenSecret = "";
    private String lastResponseHeaders = "";
    private int lastResponseStatus;

    public OAuthClient(WebClient client) {
        this.client = client;
    }

    // A client of its own, with the connection's SSL and proxy options, the context's logger and
    // the test files its inputs name: "__httptestfile" to replay, "__genhttptestfile" to record.
    public OAuthClient(OperationContext context) throws ProviderException {
        // Without a context, the web client gets no settings, SSL or proxy options, and no logger
        // or test files are set.
        this(context == null ? new WebClient(null, null, null) : new WebClient(context.getSettings(),
                ConnectionSettings.getSslOptions(context), ConnectionSettings.getProxyOptions(context)));
        if (context != null) {
            client.setLogger((OperationLog) context.getObject("logger"));
            client.setTestFile(context.getInput("__httptestfile"));
            // A recorder is made only when the record file is named; the stream directory and
            // params inputs are passed as they are, even when empty.
            if (!StringUtils.isEmpty(context.getInput("__genhttptestfile"))) {
                client.setTestRecorder(TestRecorder.create(context.getInput("__genhttptestfile"),
                        context.getInput("__genhttptestfilestreamdir"), context.getInput("__genhttptestfileparams")));
            }
        }
    }

    /**
     * The setters store through this, so those fields hold "" instead of null and the isEmpty and
     * equals calls on them cannot throw.
     */
    private static String nullToEmpty(String s) {
        return s == null ? "" : s;
    }

    public void setVersion(String value) { version = nullToEmpty(value); }

    public void setCallbackUrl(String value) { callbackUrl = nullToEmpty(value); }

    public void setClientId(String value) { clientId = nullToEmpty(value); }

    public void setClientSecret(String value) { clientSecret = nullToEmpty(value); }

    // "useBasicAuthToGetToken", "notIncludeCredentials", ... as OAuthFlow reads them.
    public void setOptions(String value) { options = nullToEmpty(value); }

    // "Basic": the client's credentials go in a Basic Authorization header.
    public void setAuthScheme(String value) { authScheme = nullToEmpty(value); }

    // "json" or "form": how the token endpoint's answer is written; empty: as it looks.
    public void setTokenFormat(String value) { tokenFormat = nullToEmpty(value); }

    // Headers sent with every request, "Name: value" a line.
    public void setCustomHeaders(String value) { customHeaders = nullToEmpty(value); }

    public void setCertStoreType(int value) { certStoreType = value; }

    public void setCertStore(String value) { certStore = nullToEmpty(value); }

    public void setCertPassword(String value) { certPassword = nullToEmpty(value); }

    public void setCertSubject(String value) { certSubject = nullToEmpty(value); }

    // A PEM private key for RSA-SHA1; without it the key comes from the certificate store.
    public void setSigningCertificate(String value) { signingCertificate = nullToEmpty(value); }

    // SSLCert, proxy_*, firewall_*, recordtofile; an empty value leaves the setting unset.
    public void setSetting(String name, String value) {
        // A null or empty value is skipped, so an earlier value under that name stays in place.
        if (!StringUtils.isEmpty(value)) {
            settings.put(name, value);
        }
    }

    // An index of SIGNATURE_METHODS, as OAuthSettings.getSignMethod gives it.
    public void setSignatureMethod(int value) { signatureMethod = value; }

    public void setGrantType(String value) { grantType = nullToEmpty(value); }

    /**
     * A repeated name replaces the value but keeps its first position in the map.
     */
    public void addParam(String name, String value) { params.put(name, nullToEmpty(value)); }

    public void setCodeChallenge(String value) { codeChallenge = nullToEmpty(value); }

    public void setCodeChallengeMethod(String value) { codeChallengeMethod = nullToEmpty(value); }

    public void setCodeVerifier(String value) { codeVerifier = nullToEmpty(value); }

    public void setRefreshMode(boolean value) { refreshMode = value; }

    // The word before the 1.0 Authorization header's parameters ("OAuth").
    public void setAuthHeaderPrefix(String value) { authHeaderPrefix = StringUtils.defaultIfEmpty(value, "OAuth"); }

    public void setRefreshToken(String value) { refreshToken = nullToEmpty(value); }

    // The server certificate to trust, as SSLCert.
    public void setSslSettings(String value) { setSetting("SSLCert", value); }

    public void setTimeout(int seconds) { timeout = seconds; }

    public void setRequestToken(String value) { requestToken = nullToEmpty(value); }

    public void setRequestTokenSecret(String value) { requestTokenSecret = nullToEmpty(value); }

    public void setUseJwtBearer(boolean value) { useJwtBearer = value; }

    public void setUseClientAssertion(boolean value) { useClientAssertion = value; }

    public void setAssertion(String value) { assertion = nullToEmpty(value); }

    // Text added to the token request's body, and its content type.
    public void setPostData(String value) { postData = nullToEmpty(value); }

    public void setContentType(String value) { contentType = nullToEmpty(value); }

    public String getToken() { return token; }

    public String getTokenSecret() { return tokenSecret; }

    public String getLastResponseHeaders() { return lastResponseHeaders; }

    public int getLastResponseStatus() { return lastResponseStatus; }

    public List<OAuthParam> getReturnedParams() { return returned; }

    public int getParamCount() { return returned.size(); }

    public String getParamName(int i) { return returned.get(i).getName(); }

    public String getParamValue(int i) { return returned.get(i).getValue(); }

    // 1.0: a request token for the callback.
    public void fetchRequestToken(String url) throws ProviderException {
        Map<String, String> oauth = oauthParams();
        // Without a callback URL, the out-of-band value "oob" is sent.
        oauth.put("oauth_callback", StringUtils.defaultIfEmpty(callbackUrl, "oob"));
        // No token exists yet, so the signing key has only the client secret before its '&'.
        sendSigned(url, oauth, "");
    }

    // The URL the user grants access at: 1.0 with the request token; 2.0 with the response type,
    // client id, redirect URI, scope and PKCE challenge. Then the added params and the URL params.
    public String buildAuthorizationUrl(OAuthSettings config, String url, Hashtable<?, ?> urlParams) {
        // Insertion order is the URL's order: the fixed pairs first, then the added params, then
        // urlParams; a later put replaces a value in its first place, e.g. a "scope" in urlParams
        // overrides the configured scope.
        Map<String, String> query = new LinkedHashMap<String, String>();
        if (version.equals("1.0")) {
            query.put("oauth_token", token);
        } else {
            // "implicit" in any case asks for a token; every other grant type, including empty,
            // asks for a code.
            query.put("response_type", StringUtils.equalsIgnoreCase(grantType, "implicit") ? "token" : "code");
            query.put("client_id", clientId);
            // The redirect URI goes only when the settings ask for it and a callback URL is set.
            if (config.isIncludeCallbackUrl() && !StringUtils.isEmpty(callbackUrl)) {
                query.put("redirect_uri", callbackUrl);
            }
            if (!StringUtils.isEmpty(config.getScope())) {
                query.put("scope", config.getScope());
            }
            if (!StringUtils.isEmpty(codeChallenge)) {
                query.put("code_challenge", codeChallenge);
                query.put("code_challenge_method", codeChallengeMethod);
            }
        }
        query.putAll(params);
        putAll(query, urlParams);
        // A URL that already holds '?' gets '&' before the new pairs; otherwise it gets '?'.
        return url + (url.contains("?") ? "&" : "?") + formEncode(query);
    }

    // The access token: 1.0 by the verifier and request token; 2.0 by the code (or the grant set).
    public void fetchAccessToken(String url, String code, String returnUrl, boolean encryptSecret, boolean useBasicAuthHeader,
            boolean sendAuthViaPostData, String extraHeaders, Hashtable<?, ?> customParams, Hashtable<?, ?> tokenRequestOptions)
            throws ProviderException {
        // On 1.0, the code argument is the verifier and only url and code are used; the other
        // arguments are ignored on this path.
        if (version.equals("1.0")) {
            Map<String, String> oauth = oauthParams();
            oauth.put("oauth_token", requestToken);
            oauth.put("oauth_verifier", nullToEmpty(code));
            // Signed with the request token's secret, which is part of the HMAC key.
            sendSigned(url, oauth, requestTokenSecret);
            return;
        }
        Map<String, String> form = new LinkedHashMap<String, String>();
        // The JWT bearer grant replaces the grant type entirely, so no code, redirect_uri or
        // code_verifier is sent.
        if (useJwtBearer) {
            form.put("grant_type", "urn:ietf:params:oauth:grant-type:jwt-bearer");
            form.put("assertion", assertion);
        } else {
            String grant = grantTypeName();
            form.put("grant_type", grant);
            // code and redirect_uri go only with authorization_code; client_credentials or a
            // custom grant sends neither.
            if (grant.equals("authorization_code")) {
                form.put("code", nullToEmpty(code));
                if (!StringUtils.isEmpty(returnUrl)) {
                    form.put("redirect_uri", returnUrl);
                }
            }
            // The PKCE verifier goes with any non-JWT grant once set, not only with
            // authorization_code.
            if (!StringUtils.isEmpty(codeVerifier)) {
                form.put("code_verifier", codeVerifier);
            }
        }
        Map<String, String> headers = parseHeaders(extraHeaders);
        // Either flag puts client_id and an assertion in the body instead of the credentials
        // authenticate would add; useClientAssertion uses the assertion that was set, and
        // encryptSecret builds one from the secret and the token URL.
        if (useClientAssertion || encryptSecret) {
            // The secret never travels itself: an assertion signed with it (client_secret_jwt) stands for it.
            form.put("client_id", clientId);
            form.put("client_assertion_type", "urn:ietf:params:oauth:client-assertion-type:jwt-bearer");
            form.put("client_assertion", useClientAssertion ? assertion : AssertionFactory.createSecretJwt(clientId, url, clientSecret));
        } else {
            authenticate(form, headers, useBasicAuthHeader, sendAuthViaPostData);
        }
        // The put order decides which value wins for a shared name: the added params, then
        // customParams, then tokenRequestOptions override what was set above, e.g. a grant_type in
        // customParams replaces the computed one.
        form.putAll(params);
        putAll(form, customParams);
        putAll(form, tokenRequestOptions);
        post(url, form, headers);
    }

    // 2.0: a new access token for the refresh token.
    public void refreshAccessToken(String url) throws ProviderException {
        Map<String, String> form = new LinkedHashMap<String, String>();
        form.put("grant_type", "refresh_token");
        form.put("refresh_token", refreshToken);
        Map<String, String> headers = new LinkedHashMap<String, String>();
        // "useBasicAuthToGetToken" must match exactly for a Basic header, while
        // "notIncludeCredentials" matches in any case; with options empty, client_id and
        // client_secret go in the body unless authScheme is Basic.
        authenticate(form, headers, options.equals("useBasicAuthToGetToken"), !options.equalsIgnoreCase("notIncludeCredentials"));
        // Added params can override grant_type or refresh_token here; no custom params are taken
        // on this path.
        form.putAll(params);
        post(url, form, headers);
    }

    // 2.0: an access token for the user's own name and password.
    public void fetchPasswordToken(String url, String user, String password, String scope, Hashtable<?, ?> customParams,
            boolean useBasicAuthHeader) throws ProviderException {
        Map<String, String> form = new LinkedHashMap<String, String>();
        form.put("grant_type", "password");
        form.put("username", user);
        form.put("password", password);
        if (!StringUtils.isEmpty(scope)) {
            form.put("scope", scope);
        }
        Map<String, String> headers = new LinkedHashMap<String, String>();
        // Credentials always go in the body unless a Basic header is used, and the added params
        // are not sent.
        authenticate(form, headers, useBasicAuthHeader, true);
        // customParams are put last, so they can override username, password or scope.
        putAll(form, customParams);
        post(url, form, headers);
    }

    private String grantTypeName() {
        // Empty or "code" in any case gives authorization_code, "client" gives client_credentials,
        // and anything else passes through as written, e.g. "device_code".
        if (grantType.isEmpty() || grantType.equalsIgnoreCase("code")) {
            return "authorization_code";
        }
        return grantType.equalsIgnoreCase("client") ? "client_credentials" : grantType;
    }

    // The client's credentials: a Basic header (RFC 6749 2.3.1), else in the body when asked.
    private void authenticate(Map<String, String> form, Map<String, String> headers, boolean basic, boolean inBody) {
        // A Basic header wins over inBody: the body then carries no client_id or client_secret.
        if (basic || authScheme.equalsIgnoreCase("Basic")) {
            // Each part goes through StringUtils.encode before the ':' join, and the UTF-8 bytes
            // of the pair are Base64 encoded.
            String pair = StringUtils.encode(clientId) + ":" + StringUtils.encode(clientSecret);
            headers.put("Authorization", "Basic " + Base64.getEncoder().encodeToString(pair.getBytes(StandardCharsets.UTF_8)));
        } else if (inBody) {
            form.put("client_id", clientId);
            // An empty secret sends client_id alone.
            if (!clientSecret.isEmpty()) {
                form.put("client_secret", clientSecret);
            }
        }
    }

    private Map<String, String> oauthParams() {
        // A fresh 16-byte random nonce on each request, Base64url without padding, is 22
        // characters.
        byte[] nonce = new byte[16];
        new SecureRandom().nextBytes(nonce);
        // Sorted by name, so the header lists the parameters alphabetically, with oauth_signature
        // falling between oauth_nonce and oauth_signature_method.
        Map<String, String> oauth = new TreeMap<String, String>();
        oauth.put("oauth_consumer_key", clientId);
        oauth.put("oauth_nonce", Base64.getUrlEncoder().withoutPadding().encodeToString(nonce));
        oauth.put("oauth_signature_method", SIGNATURE_METHODS[signatureMethod]);
        oauth.put("oauth_timestamp", String.valueOf(SystemClock.getInstance().now()));
        oauth.put("oauth_version", "1.0");
        return oauth;
    }

    // 1.0: posts the added params with the signed OAuth parameters in the Authorization header.
    private void sendSigned(String url, Map<String, String> oauth, String secret) throws ProviderException {
        // The added params are both signed and posted as the body, so the signature covers the
        // body that is sent.
        Map<String, String> form = new LinkedHashMap<String, String>(params);
        // sign runs before oauth_signature is put, so the signature is not part of its own base
        // string.
        oauth.put("oauth_signature", sign(url, oauth, form, secret));
        StringBuilder header = new StringBuilder(authHeaderPrefix);
        for (Map.Entry<String, String> e : oauth.entrySet()) {
            // The first pair follows a space and later ones follow ", ", giving e.g. OAuth
            // oauth_callback="…", oauth_consumer_key="…".
            header.append(header.length() > authHeaderPrefix.length() ? ", " : " ")
                    .append(e.getKey()).append("=\"").append(StringUtils.encode(e.getValue())).append('"');
        }
        Map<String, String> headers = new LinkedHashMap<String, String>();
        headers.put("Authorization", header.toString());
        post(url, form, headers);
        // Empty when the answer has no oauth_token_secret.
        tokenSecret = param("oauth_token_secret");
    }

    // RFC 5849 3.4: the signature of POST, the URL and every parameter, keyed with the client secret and token secret.
    private String sign(String url, Map<String, String> oauth, Map<String, String> form, String secret) throws ProviderException {
        // The client secret and the token secret, each encoded and joined by '&'; this is the HMAC
        // key and the whole PLAINTEXT signature.
        String key = StringUtils.encode(clientSecret) + "&" + StringUtils.encode(secret);
        // PLAINTEXT (index 2) is the key itself and needs no base string.
        if (signatureMethod == 2) {
            return key;
        }
        List<String> pairs = new ArrayList<String>();
        Map<String, String> all = new LinkedHashMap<String, String>(form);
        int q = url.indexOf('?');
        // Query pairs in the URL are signed too; they are decoded and encoded again, so they are
        // written the same way as the form and OAuth pairs.
        if (q >= 0) {
            for (String pair : url.substring(q + 1).split("&")) {
                String[] nv = pair.split("=", 2);
                // A pair with no '=' is signed as a name with an empty value.
                pairs.add(StringUtils.encode(StringUtils.decode(nv[0])) + "=" + StringUtils.encode(nv.length > 1 ? StringUtils.decode(nv[1]) : ""));
            }
        }
        // The OAuth parameters are put after the form, so an oauth_ name in the form takes the
        // OAuth value.
        all.putAll(oauth);
        for (Map.Entry<String, String> e : all.entrySet()) {
            pairs.add(StringUtils.encode(e.getKey()) + "=" + StringUtils.encode(e.getValue()));
        }
        // by name, then by value (RFC 5849 3.4.1.3.2)
        pairs.sort(Comparator.comparing((String p) -> p.substring(0, p.indexOf('='))).thenComparing(p -> p.substring(p.indexOf('=') + 1)));
        // The method is always POST because post only sends POST; the URL is signed without its
        // query, which the pairs already cover.
        String base = "POST&" + StringUtils.encode(q >= 0 ? url.substring(0, q) : url) + "&" + StringUtils.encode(String.join("&", pairs));
        try {
            byte[] data = base.getBytes(StandardCharsets.UTF_8);
            // RSA-SHA1 does not use the HMAC key; the private key comes from the PEM text (store
            // type 7) when set, otherwise from the certificate store settings.
            if (signatureMethod == 1) {
                Signature rsa = Signature.getInstance("SHA1withRSA");
                rsa.initSign(StringUtils.isEmpty(signingCertificate)
                        ? AssertionFactory.loadPrivateKey(certStoreType, certStore, certPassword, certSubject)
                        : AssertionFactory.loadPrivateKey(7, signingCertificate, "", ""));
                rsa.update(data);
                return Base64.getEncoder().encodeToString(rsa.sign());
            }
            // Index 3 selects HmacSHA256 and index 0 HmacSHA1.
            String alg = signatureMethod == 3 ? "HmacSHA256" : "HmacSHA1";
            Mac mac = Mac.getInstance(alg);
            mac.init(new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), alg));
            return Base64.getEncoder().encodeToString(mac.doFinal(data));
        } catch (ProviderException e) {
            throw e;
        } catch (Exception e) {
            throw ErrorUtils.wrap(e, ErrorFactory.builder("Cannot sign the OAuth request: " + ServiceException.describe(e)).code(196612).build());
        }
    }

    private void post(String url, Map<String, String> form, Map<String, String> headers) throws ProviderException {
        applySettings();
        // Custom headers go first, then the request's own headers override them, e.g.
        // Authorization, then Content-Type and Accept are always set last.
        Map<String, String> sent = parseHeaders(customHeaders);
        sent.putAll(headers);
        sent.put("Content-Type", StringUtils.defaultIfEmpty(contentType, "application/x-www-form-urlencoded"));
        sent.put("Accept", "application/json");
        String body = formEncode(form);
        if (!postData.isEmpty()) {
            // postData is appended after '&' to the encoded form, or stands alone when the form is
            // empty.
            body = body.isEmpty() ? postData : body + "&" + postData;
        }
        OAuthResponse response = client.send("POST", url, sent, body);
        lastResponseStatus = response.getStatus();
        lastResponseHeaders = response.getHeaderText();
        // The answer is parsed before the error check so that error, error_description and
        // error_uri can be read from it.
        readParams(response.getBody());
        String error = param("error");
        // An error parameter counts even with a 2xx status, as does any status of 400 or more.
        if (response.getStatus() >= 400 || !error.isEmpty()) {
            // A cause carrying the status and body is made only when there is no error parameter
            // to describe the failure.
            Exception cause = error.isEmpty() ? new Exception("HTTP " + response.getStatus() + ": " + response.getBody()) : null;
            OAuthFlow.throwOAuthError(cause, response, error, param("error_description"), param("error_uri"));
        }
        token = param(version.equals("1.0") ? "oauth_token" : "access_token");
        // E.g. refreshMode on, an answer with only access_token and refreshToken "r1": returned
        // gains refresh_token=r1.
        if (refreshMode && param("refresh_token").isEmpty() && !refreshToken.isEmpty()) {
            // The server keeps the refresh token it had issued (RFC 6749 6): it stays the one to use.
            returned.add(new OAuthParam("refresh_token", refreshToken));
        }
    }

    // The answer's parameters: a JSON object, or form encoded (1.0, and some 2.0 servers).
    private void readParams(String body) throws ProviderException {
        // Cleared first so parameters from an earlier answer never mix with this one.
        returned.clear();
        String text = body.trim();
        // An empty tokenFormat detects JSON by a leading '{'; "json" in any case forces JSON, and
        // any other value, e.g. "form", parses the answer as form pairs.
        boolean json = tokenFormat.isEmpty() ? text.startsWith("{") : tokenFormat.equalsIgnoreCase("json");
        if (json) {
            try {
                // A body that is not valid JSON, or JSON that is not an object such as an array,
                // throws a RuntimeException, which is wrapped below.
                for (Map.Entry<String, JsonElement> e : JsonParser.parseString(text).getAsJsonObject().entrySet()) {
                    JsonElement v = e.getValue();
                    // Primitives become their text (3600 gives "3600", true gives "true"), JSON
                    // null becomes "", and objects or arrays keep their JSON text.
                    returned.add(new OAuthParam(e.getKey(), v.isJsonPrimitive() ? v.getAsString() : v.isJsonNull() ? "" : v.toString()));
                }
            } catch (RuntimeException e) {
                throw ErrorUtils.wrap(e, ErrorFactory.builder("The token endpoint's answer is not JSON: " + text).code(196612).build());
            }
        } else if (!text.isEmpty()) {
            for (String pair : text.split("&")) {
                String[] nv = pair.split("=", 2);
                // A pair with no '=' gets an empty value.
                returned.add(new OAuthParam(StringUtils.decode(nv[0]), nv.length > 1 ? StringUtils.decode(nv[1]) : ""));
            }
        }
    }

    /**
     * Exact-case match, first one found; "" when absent, so callers can test isEmpty without a
     * null check.
     */
    private String param(String name) {
        for (OAuthParam p : returned) {
            if (p.getName().equals(name)) {
                return p.getValue();
            }
        }
        return "";
    }

    // The firewall or proxy, server certificate, timeout and recording settings, onto the web client.
    private void applySettings() throws ProviderException {
        // Without firewall_type the value is NONE; it is upper-cased so the SOCKS and NONE tests
        // ignore case.
        String firewall = settings.getOrDefault("firewall_type", "NONE").toUpperCase();
        // A firewall server with a type other than NONE wins over the proxy_ settings; a type
        // starting with SOCKS (e.g. SOCKS5) uses port 1080 by default and no credentials, and any
        // other type uses HTTP on port 80 with Basic credentials.
        if (settings.containsKey("firewall_server") && !firewall.equals("NONE")) {
            boolean socks = firewall.startsWith("SOCKS");
            client.setProxy(new Proxy(socks ? Proxy.Type.SOCKS : Proxy.Type.HTTP, new InetSocketAddress(settings.get("firewall_server"),
                    StringUtils.toInt(settings.get("firewall_port"), socks ? 1080 : 80))),
                    socks ? null : basic(settings.get("firewall_user"), settings.get("firewall_password")));
        } else if (settings.containsKey("proxy_server")) {
            // An HTTP proxy on port 80 by default, with Basic credentials unless proxy_authscheme
            // is NONE.
            client.setProxy(new Proxy(Proxy.Type.HTTP, new InetSocketAddress(settings.get("proxy_server"),
                    StringUtils.toInt(settings.get("proxy_port"), 80))),
                    "NONE".equalsIgnoreCase(settings.get("proxy_authscheme")) ? null : basic(settings.get("proxy_user"), settings.get("proxy_password")));
        } else if (StringUtils.toBoolean(settings.get("proxy_auto"), false)) {
            // With only proxy_auto true, the web client is given no proxy and no credentials.
            client.setProxy(null, null);
        }
        if (settings.containsKey("SSLCert")) {
            client.setSslServerCert(settings.get("SSLCert"));
        }
        // A timeout of 0 or less leaves the web client's own timeout in place.
        if (timeout > 0) {
            client.setTimeout(timeout);
        }
        if (settings.containsKey("recordtofile")) {
            // The recorder is made with no stream directory and no params.
            client.setTestRecorder(TestRecorder.create(settings.get("recordtofile"), "", ""));
        }
    }

    private static String basic(String user, String password) {
        // No user means no credentials (null); a null password is sent as empty after the ':'.
        return StringUtils.isEmpty(user) ? null : "Basic " + Base64.getEncoder().encodeToString(
                (user + ":" + nullToEmpty(password)).getBytes(StandardCharsets.UTF_8));
    }

    private static Map<String, String> parseHeaders(String text) {
        Map<String, String> headers = new LinkedHashMap<String, String>();
        // Lines split on LF or CRLF; a line with no ':' or starting with one is skipped, and a
        // later line with the same name overrides, e.g. "X-A: b:c" gives name X-A and value b:c.
        for (String line : nullToEmpty(text).split("\r?\n")) {
            int colon = line.indexOf(':');
            if (colon > 0) {
                headers.put(line.substring(0, colon).trim(), line.substring(colon + 1).trim());
            }
        }
        return headers;
    }

    private static void putAll(Map<String, String> target, Hashtable<?, ?> values) {
        if (values != null) {
            for (Map.Entry<?, ?> e : values.entrySet()) {
                // Keys and values are stored as their String.valueOf text and replace any entry
                // already under that name.
                target.put(String.valueOf(e.getKey()), String.valueOf(e.getValue()));
            }
        }
    }

    private static String formEncode(Map<String, String> values) {
        StringBuilder out = new StringBuilder();
        for (Map.Entry<String, String> e : values.entrySet()) {
            // Pairs are joined by '&', and a null value writes as "name="; an empty map gives "".
            out.append(out.length() > 0 ? "&" : "").append(StringUtils.encode(e.getKey())).append('=')
                    .append(StringUtils.encode(nullToEmpty(e.getValue())));
        }
        return out.toString();
    }
}
