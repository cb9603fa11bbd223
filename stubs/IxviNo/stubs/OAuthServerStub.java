/*
 * Keeps codes, refresh tokens, request tokens, their secrets and verifiers in memory, each tied to
 * the grant it stands for, and removes each one when it is redeemed. Access tokens are derived but
 * never stored, so nothing checks them or their expires_in. Codes and refresh tokens never expire
 * here, unlike the short-lived codes RFC 6749 expects. Nonces and timestamps of 1.0 requests are
 * never checked either.
 */
package IxviNo.stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/*
 * Stand-in for an OAuth authorization server (RFC 6749, PKCE RFC 7636, the 1.0 request token and
 * access token of RFC 5849). An HTTP server on 127.0.0.1 with one registered client and one user:
 *   GET  /authorize      2.0: checks the client id and redirects to the redirect URI with a code and
 *                        the state (the user consents at once); the code keeps the redirect URI, scope
 *                        and PKCE challenge. 1.0: redirects to the request token's callback with a verifier.
 *   POST /token          authorization_code (checks the redirect URI and the PKCE verifier), refresh_token
 *                        and password grants; checks the client id and secret (Basic header or body);
 *                        issues tokens derived from the client, user, scope and grant; errors as JSON
 *                        (RFC 6749 5.2). 1.0 (an Authorization: OAuth header): checks the signature with the
 *                        client secret and the request token's secret and the verifier /authorize issued
 *                        for it, and issues an access token and secret derived from them.
 *   POST /request_token  1.0: checks the HMAC-SHA1, HMAC-SHA256 or PLAINTEXT signature with the client
 *                        secret and issues a request token.
 * Start (README, Stand-ins): java -cp ... IxviNo.stubs.OAuthServerStub PORT [CLIENT_ID CLIENT_SECRET [USER PASSWORD]]
 */
public class OAuthServerStub {
    private final HttpServer server;
    private final String clientId;
    private final String clientSecret;
    private final String user;
    private final String password;
    private final Map<String, Grant> codes = new ConcurrentHashMap<>();
    private final Map<String, Grant> refreshTokens = new ConcurrentHashMap<>();
    private final Map<String, Grant> requestTokens = new ConcurrentHashMap<>();
    private final Map<String, String> requestTokenSecrets = new ConcurrentHashMap<>();
    private final Map<String, String> verifiers = new ConcurrentHashMap<>();
    private final AtomicInteger issued = new AtomicInteger();

    // What a code, refresh token or request token stands for.
    private record Grant(String subject, String redirectUri, String scope, String challenge, String method) {
    }

    public OAuthServerStub(int port, String clientId, String clientSecret, String user, String password) throws IOException {
        this.clientId = clientId;
        this.clientSecret = clientSecret;
        this.user = user;
        this.password = password;
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/authorize", this::authorize);
        server.createContext("/token", this::token);
        server.createContext("/request_token", this::requestToken);
        server.start();
    }

    public String getUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    private void authorize(HttpExchange ex) throws IOException {
        Map<String, String> q = parse(ex.getRequestURI().getRawQuery());
        if (q.containsKey("oauth_token")) {
            Grant rt = requestTokens.get(q.get("oauth_token"));
            if (rt == null) {
                send(ex, 400, "text/plain", "unknown request token");
                return;
            }
            String verifier = derive("v", q.get("oauth_token"));
            verifiers.put(q.get("oauth_token"), verifier);
            redirect(ex, rt.redirectUri(), "oauth_token=" + enc(q.get("oauth_token")) + "&oauth_verifier=" + enc(verifier));
            return;
        }
        String redirectUri = q.get("redirect_uri");
        if (!clientId.equals(q.get("client_id")) || redirectUri == null) {
            send(ex, 400, "text/plain", "unknown client or no redirect_uri");
            return;
        }
        String state = q.containsKey("state") ? "&state=" + enc(q.get("state")) : "";
        if (!"code".equals(q.get("response_type"))) {
            redirect(ex, redirectUri, "error=unsupported_response_type" + state);
            return;
        }
        String code = derive("c", redirectUri + "|" + q.get("scope"));
        codes.put(code, new Grant(user, redirectUri, q.get("scope"), q.get("code_challenge"), q.get("code_challenge_method")));
        redirect(ex, redirectUri, "code=" + enc(code) + state);
    }

    /**
     * This handler takes any HTTP method, while RFC 6749 allows only POST at the token endpoint.
     */
    private void token(HttpExchange ex) throws IOException {
        if (String.valueOf(ex.getRequestHeaders().getFirst("Authorization")).startsWith("OAuth ")) {
            accessToken(ex);
            return;
        }
        Map<String, String> form = parse(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
        String id = form.get("client_id");
        String secret = form.get("client_secret");
        String auth = ex.getRequestHeaders().getFirst("Authorization");
        if (auth != null && auth.startsWith("Basic ")) {
            String[] pair = new String(Base64.getDecoder().decode(auth.substring(6)), StandardCharsets.UTF_8).split(":", 2);
            id = dec(pair[0]);
            secret = pair.length > 1 ? dec(pair[1]) : "";
        }
        if (!clientId.equals(id) || !clientSecret.equals(secret)) {
            // This 401 carries no WWW-Authenticate header, which RFC 6749 5.2 requires when the
            // client authenticated through the Authorization header.
            error(ex, 401, "invalid_client", "Client authentication failed.");
            return;
        }
        String grantType = String.valueOf(form.get("grant_type"));
        Grant grant;
        if (grantType.equals("authorization_code")) {
            grant = codes.remove(String.valueOf(form.get("code")));
            if (grant == null || !grant.redirectUri().equals(form.get("redirect_uri"))) {
                error(ex, 400, "invalid_grant", "The code is unknown, used, or for another redirect_uri.");
                return;
            }
            if (grant.challenge() != null && !grant.challenge().equals(challenge(form.get("code_verifier"), grant.method()))) {
                error(ex, 400, "invalid_grant", "PKCE verification failed.");
                return;
            }
        } else if (grantType.equals("refresh_token")) {
            // Any scope parameter in a refresh request is ignored, so the new tokens keep the old
            // grant's scope, while RFC 6749 lets the client ask for a narrower one.
            grant = refreshTokens.remove(String.valueOf(form.get("refresh_token")));
            if (grant == null) {
                error(ex, 400, "invalid_grant", "The refresh token is unknown or used.");
                return;
            }
        } else if (grantType.equals("password")) {
            if (!user.equals(form.get("username")) || !password.equals(form.get("password"))) {
                error(ex, 400, "invalid_grant", "The user name or password is wrong.");
                return;
            }
            grant = new Grant(user, null, form.get("scope"), null, null);
        } else {
            error(ex, 400, "unsupported_grant_type", "The grant type " + grantType + " is not supported.");
            return;
        }
        String subject = grant.subject() + "|" + grant.scope();
        String refresh = derive("rt", subject);
        refreshTokens.put(refresh, grant);
        send(ex, 200, "application/json", "{\"access_token\":\"" + derive("at", subject) + "\",\"token_type\":\"Bearer\","
                + "\"expires_in\":3600,\"refresh_token\":\"" + refresh + "\""
                + (grant.scope() == null ? "" : ",\"scope\":\"" + grant.scope() + "\"") + "}");
    }

    private void requestToken(HttpExchange ex) throws IOException {
        Map<String, String> oauth = oauthHeader(ex);
        if (!signed(ex, oauth, "")) {
            return;
        }
        String token = derive("rt", oauth.get("oauth_nonce"));
        String tokenSecret = derive("rts", token);
        requestTokens.put(token, new Grant(user, oauth.get("oauth_callback"), null, null, null));
        requestTokenSecrets.put(token, tokenSecret);
        send(ex, 200, "application/x-www-form-urlencoded", "oauth_token=" + token + "&oauth_token_secret=" + tokenSecret
                + "&oauth_callback_confirmed=true");
    }

    // 1.0: a request token that /authorize gave a verifier for, signed with its secret, for an access token (once).
    private void accessToken(HttpExchange ex) throws IOException {
        Map<String, String> oauth = oauthHeader(ex);
        String requestToken = String.valueOf(oauth.get("oauth_token"));
        if (!signed(ex, oauth, requestTokenSecrets.getOrDefault(requestToken, ""))) {
            return;
        }
        String verifier = verifiers.remove(requestToken);
        if (verifier == null || !verifier.equals(oauth.get("oauth_verifier"))) {
            send(ex, 401, "application/x-www-form-urlencoded", "oauth_problem=verifier_invalid");
            return;
        }
        requestTokens.remove(requestToken);
        requestTokenSecrets.remove(requestToken);
        String token = derive("at", requestToken + "|" + verifier);
        send(ex, 200, "application/x-www-form-urlencoded", "oauth_token=" + token + "&oauth_token_secret=" + derive("ats", token));
    }

    // The parameters of the Authorization: OAuth header (RFC 5849 3.5.1).
    private static Map<String, String> oauthHeader(HttpExchange ex) {
        Map<String, String> oauth = new LinkedHashMap<>();
        String auth = String.valueOf(ex.getRequestHeaders().getFirst("Authorization"));
        for (String part : auth.substring(auth.indexOf(' ') + 1).split(",\\s*")) {
            String[] nv = part.split("=", 2);
            oauth.put(nv[0].trim(), nv.length > 1 ? dec(nv[1].replace("\"", "")) : "");
        }
        return oauth;
    }

    // Whether the client signed the request with its secret and the token secret; if not, answers 401.
    private boolean signed(HttpExchange ex, Map<String, String> oauth, String tokenSecret) throws IOException {
        // The signed parameters come only from the body and the header, and the body is parsed
        // whatever its content type. Query parameters of the URI are left out and a realm header
        // parameter is kept in, where RFC 5849 3.4.1.3.1 includes the query and excludes realm.
        Map<String, String> params = parse(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
        String signature = oauth.remove("oauth_signature");
        params.putAll(oauth);
        String url = "http://" + ex.getRequestHeaders().getFirst("Host") + ex.getRequestURI().getPath();
        if (!clientId.equals(oauth.get("oauth_consumer_key"))
                || !String.valueOf(signature).equals(sign(url, params, oauth.get("oauth_signature_method"), tokenSecret))) {
            send(ex, 401, "application/x-www-form-urlencoded", "oauth_problem=signature_invalid");
            return false;
        }
        return true;
    }

    // RFC 5849 3.4, keyed with the client secret and the token secret (none yet for a request token).
    private String sign(String url, Map<String, String> params, String method, String tokenSecret) {
        String key = enc(clientSecret) + "&" + enc(tokenSecret);
        if ("PLAINTEXT".equals(method)) {
            return key;
        }
        List<String> pairs = new ArrayList<>();
        params.forEach((n, v) -> pairs.add(enc(n) + "=" + enc(v)));
        // by name, then by value (RFC 5849 3.4.1.3.2)
        pairs.sort(Comparator.comparing((String p) -> p.substring(0, p.indexOf('='))).thenComparing(p -> p.substring(p.indexOf('=') + 1)));
        // The base string always starts with POST and uses http with the Host header, where RFC
        // 5849 uses the request's own method and scheme.
        String base = "POST&" + enc(url) + "&" + enc(String.join("&", pairs));
        String alg = "HMAC-SHA256".equals(method) ? "HmacSHA256" : "HmacSHA1";
        try {
            Mac mac = Mac.getInstance(alg);
            mac.init(new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), alg));
            return Base64.getEncoder().encodeToString(mac.doFinal(base.getBytes(StandardCharsets.UTF_8)));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static String challenge(String verifier, String method) {
        // A challenge sent without code_challenge_method is compared with the S256 transform here,
        // while RFC 7636 treats a missing method as plain.
        if (verifier == null || "plain".equals(method)) {
            return verifier;
        }
        return Base64.getUrlEncoder().withoutPadding().encodeToString(sha256(verifier));
    }

    // A token from what it stands for and a serial number: never the same twice.
    private String derive(String kind, String basis) {
        byte[] hash = sha256(kind + "|" + clientId + "|" + basis + "|" + issued.incrementAndGet());
        return kind + "_" + Base64.getUrlEncoder().withoutPadding().encodeToString(hash).substring(0, 24);
    }

    private static byte[] sha256(String text) {
        try {
            return MessageDigest.getInstance("SHA-256").digest(text.getBytes(StandardCharsets.UTF_8));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static Map<String, String> parse(String text) {
        Map<String, String> values = new LinkedHashMap<>();
        for (String pair : text == null || text.isEmpty() ? new String[0] : text.split("&")) {
            String[] nv = pair.split("=", 2);
            values.put(dec(nv[0]), nv.length > 1 ? dec(nv[1]) : "");
        }
        return values;
    }

    private static String enc(String s) {
        return URLEncoder.encode(s, StandardCharsets.UTF_8).replace("+", "%20").replace("*", "%2A").replace("%7E", "~");
    }

    private static String dec(String s) {
        return URLDecoder.decode(s, StandardCharsets.UTF_8);
    }

    private static void redirect(HttpExchange ex, String uri, String query) throws IOException {
        ex.getResponseHeaders().set("Location", uri + (uri.contains("?") ? "&" : "?") + query);
        send(ex, 302, "text/plain", "");
    }

    private static void error(HttpExchange ex, int status, String code, String description) throws IOException {
        send(ex, status, "application/json", "{\"error\":\"" + code + "\",\"error_description\":\"" + description + "\"}");
    }

    private static void send(HttpExchange ex, int status, String type, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }

    public static void main(String[] args) throws IOException {
        int port = Integer.parseInt(args[0]);
        OAuthServerStub stub = new OAuthServerStub(port, args.length > 2 ? args[1] : "client", args.length > 2 ? args[2] : "secret",
                args.length > 4 ? args[3] : "user", args.length > 4 ? args[4] : "password");
        System.out.println("OAuth server stand-in at " + stub.getUrl() + " (/authorize, /token, /request_token)");
    }
}
