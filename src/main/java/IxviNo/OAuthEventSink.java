/*
 * Receives error and status codes, log and display messages, and token data with its content type.
 */
package IxviNo;

public interface OAuthEventSink {
    void reportError(int errorCode, String errorMessage);

    void saveToken(byte[] content, String contentType, String accessToken, String refreshToken, boolean[] flags);

    void logMessage(String message);

    void showMessage(String message);

    void reportStatus(int statusCode, String statusMessage);
}
