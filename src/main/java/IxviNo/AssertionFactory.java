/*
 * Builds signed compact JWTs for OAuth client authentication. create takes every value from the
 * settings: it fills an ordered header and claim map, picks a private key for RS algorithms, then
 * hands both maps to sign. createSecretJwt makes a fixed HS256 assertion with a 300 validity. Both
 * share claims, which stamps the current time and a random jti, and sign, which serializes with
 * Gson, base64url-encodes and signs.
 */
package IxviNo;

import com.google.gson.GsonBuilder;
import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.Key;
import java.security.KeyFactory;
import java.security.KeyStore;
import java.security.PrivateKey;
import java.security.Signature;
import java.security.cert.X509Certificate;
import java.security.spec.PKCS8EncodedKeySpec;
import java.util.Base64;
import java.util.Collections;
import java.util.Hashtable;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;
import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/*
 * A signed JWT (RFC 7519/7523) for the client assertion and JWT bearer grants, built from the
 * OAuthSettings' jwt settings: HS256/384/512 with the signature key (else the client secret),
 * RS256/384/512 with the private key of the certificate store (else a PEM signature key).
 */
public class AssertionFactory {
    public static String create(OAuthSettings config) throws ProviderException {
        // With no algorithm set, RS256 is used, so a private key is needed unless an HS algorithm
        // is configured.
        String alg = StringUtils.defaultIfEmpty(config.getJwtSignatureAlgorithm(), "RS256");
        Map<String, Object> header = new LinkedHashMap<String, Object>();
        header.put("alg", alg);
        header.put("typ", "JWT");
        // Extra header parameters go in after alg and typ, so an extra "alg" or "typ" replaces
        // them; sign then reads alg from this map.
        putAll(header, config.getExtraHeaderParams());
        // Issuer and subject fall back to the client id, and audience falls back to the token URL.
        Map<String, Object> claims = claims(StringUtils.defaultIfEmpty(config.getJwtIssuer(), config.getClientId()),
                StringUtils.defaultIfEmpty(config.getJwtSubject(), config.getClientId()),
                StringUtils.defaultIfEmpty(config.getJwtAudience(), config.getAccessTokenUrl()), config.getJwtValidityTime());
        if (!StringUtils.isEmpty(config.getJwtScope())) {
            claims.put("scope", config.getJwtScope());
        }
        putAll(claims, config.getExtraClaimParams());
        try {
            PrivateKey key = null;
            if (alg.startsWith("RS")) {
                // With no certificate store set, the signature key setting is read as PEM text
                // (type 7); otherwise the store's type, password and subject choose the key.
                key = StringUtils.isEmpty(config.getJwtCertStore())
                        ? loadPrivateKey(7, config.getJwtSignatureKey(), "", "")
                        : loadPrivateKey(config.getJwtCertStoreType(), config.getJwtCertStore(),
                                config.getJwtCertStorePassword(), config.getJwtCertSubject());
            }
            // HS algorithms sign with the signature key, or the client secret when that is empty;
            // RS algorithms sign with the loaded key.
            return sign(header, claims, StringUtils.defaultIfEmpty(config.getJwtSignatureKey(), config.getClientSecret()), key);
        } catch (ProviderException e) {
            throw e;
        } catch (Exception e) {
            throw ErrorUtils.wrap(e, ErrorFactory.builder("Cannot sign the JWT: " + ServiceException.describe(e)).code(196612).build());
        }
    }

    // client_secret_jwt (RFC 7523): an HS256 assertion of the client, signed with its secret.
    static String createSecretJwt(String clientId, String audience, String secret) throws ProviderException {
        Map<String, Object> header = new LinkedHashMap<String, Object>();
        header.put("alg", "HS256");
        header.put("typ", "JWT");
        try {
            return sign(header, claims(clientId, clientId, audience, 300), secret, null);
        } catch (Exception e) {
            throw ErrorUtils.wrap(e, ErrorFactory.builder("Cannot sign the JWT: " + ServiceException.describe(e)).code(196612).build());
        }
    }

    private static Map<String, Object> claims(String issuer, String subject, String audience, int validity) {
        // iat and exp come from one reading, so exp is always iat plus validity; for example, now
        // 1000 and validity 300 give exp 1300.
        long now = SystemClock.getInstance().now();
        Map<String, Object> claims = new LinkedHashMap<String, Object>();
        claims.put("iss", issuer);
        claims.put("sub", subject);
        claims.put("aud", audience);
        claims.put("iat", now);
        claims.put("exp", now + validity);
        // A fresh random UUID makes each assertion's jti unique.
        claims.put("jti", UUID.randomUUID().toString());
        return claims;
    }

    // header.claims.signature, base64url; HS* with the secret, RS* with the key.
    private static String sign(Map<String, Object> header, Map<String, Object> claims, String secret, PrivateKey key) throws Exception {
        String alg = String.valueOf(header.get("alg"));
        Base64.Encoder b64 = Base64.getUrlEncoder().withoutPadding();
        // The signing input is base64url of the header JSON, a dot, then base64url of the claims
        // JSON, with no padding.
        String input = b64.encodeToString(json(header).getBytes(StandardCharsets.UTF_8)) + "."
                + b64.encodeToString(json(claims).getBytes(StandardCharsets.UTF_8));
        byte[] data = input.getBytes(StandardCharsets.US_ASCII);
        byte[] signature;
        // The text after the two-letter prefix picks the hash: "RS384" gives SHA384withRSA, and
        // "HS512" gives HmacSHA512.
        String bits = alg.substring(2);
        if (alg.startsWith("HS")) {
            Mac mac = Mac.getInstance("HmacSHA" + bits);
            mac.init(new SecretKeySpec(secret.getBytes(StandardCharsets.UTF_8), "HmacSHA" + bits));
            signature = mac.doFinal(data);
        } else if (alg.startsWith("RS")) {
            Signature signer = Signature.getInstance("SHA" + bits + "withRSA");
            signer.initSign(key);
            signer.update(data);
            signature = signer.sign();
        } else {
            throw ErrorFactory.create("The JWT signature algorithm '{0}' is not supported.", alg);
        }
        return input + "." + b64.encodeToString(signature);
    }

    // The private key of a certificate store (types as StringUtils.parseCertStoreType numbers them):
    // PFX/JKS file or base64 blob, the entry whose alias or subject holds the subject ("*" or empty: the first);
    // or a PKCS#8 PEM key, file or text.
    static PrivateKey loadPrivateKey(int type, String store, String password, String subject) throws Exception {
        if (type == 6 || type == 7) {
            String pem = type == 6 ? Files.readString(Paths.get(store)) : store;
            // Dropping every dashed BEGIN/END line and all whitespace leaves the base64 body,
            // which must be PKCS#8 DER for the RSA key factory.
            String body = pem.replaceAll("-----[A-Z ]+-----", "").replaceAll("\\s", "");
            return KeyFactory.getInstance("RSA").generatePrivate(new PKCS8EncodedKeySpec(Base64.getDecoder().decode(body)));
        }
        if (type < 2 || type > 5) {
            throw ErrorFactory.create("The certificate store type {0} is not supported here.", type);
        }
        char[] pass = password == null ? new char[0] : password.toCharArray();
        // Types 2 and 3 load PKCS12 and types 4 and 5 load JKS; 2 and 4 read a file path, while 3
        // and 5 decode the text as MIME base64, which allows line breaks.
        KeyStore keys = KeyStore.getInstance(type <= 3 ? "PKCS12" : "JKS");
        try (InputStream in = type == 2 || type == 4 ? Files.newInputStream(Paths.get(store))
                : new ByteArrayInputStream(Base64.getMimeDecoder().decode(store))) {
            keys.load(in, pass);
        }
        // Aliases are tried in the store's order, and the first key entry that matches and holds a
        // private key wins.
        for (String alias : Collections.list(keys.aliases())) {
            X509Certificate cert = (X509Certificate) keys.getCertificate(alias);
            // The alias match ignores case, but the subject DN check is a case-sensitive substring
            // test.
            boolean match = StringUtils.isEmpty(subject) || "*".equals(subject) || alias.equalsIgnoreCase(subject)
                    || (cert != null && cert.getSubjectX500Principal().getName().contains(subject));
            Key key = keys.isKeyEntry(alias) && match ? keys.getKey(alias, pass) : null;
            if (key instanceof PrivateKey) {
                return (PrivateKey) key;
            }
        }
        // This is also reached when entries match but none of them is a private key.
        throw ErrorFactory.create("No private key for the subject '{0}' in the certificate store.", subject);
    }

    private static void putAll(Map<String, Object> target, Hashtable<?, ?> extra) {
        // Keys become strings, and a later entry replaces an existing claim or header of the same
        // name.
        for (Map.Entry<?, ?> e : extra.entrySet()) {
            target.put(String.valueOf(e.getKey()), e.getValue());
        }
    }

    private static String json(Map<String, Object> values) {
        // Without HTML escaping, characters such as < > = & stay literal in the signed JSON.
        return new GsonBuilder().disableHtmlEscaping().create().toJson(values);
    }
}
