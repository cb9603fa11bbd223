package IxviNo;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.Base64;

/*
 * PKCE (RFC 7636): the code verifier the client keeps and the S256 challenge it sends with the
 * authorization request.
 */
public class Pkce {
    // A recorded exchange replays only with the verifier it was recorded with.
    private static final String RECORDED_VERIFIER = "recorded-exchange-code-verifier-0123456789abcdef";

    public static String generateVerifier(boolean forTestFile) {
        if (forTestFile) {
            return RECORDED_VERIFIER;
        }
        byte[] random = new byte[32];
        new SecureRandom().nextBytes(random);
        return Base64.getUrlEncoder().withoutPadding().encodeToString(random);
    }

    // BASE64URL(SHA256(verifier)).
    public static String createChallenge(OAuthSettings config) {
        try {
            byte[] hash = MessageDigest.getInstance("SHA-256").digest(config.getCodeVerifier().getBytes(StandardCharsets.US_ASCII));
            return Base64.getUrlEncoder().withoutPadding().encodeToString(hash);
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    public static String getChallengeMethod(OAuthSettings config) {
        return "S256";
    }
}
