/*
 * Checked exception for OAuth failures, with or without a message.
 */
package IxviNo;

public class OAuthException extends Exception {
    public OAuthException () {
        super();
    }

    public OAuthException (String message) {
        super (message);
    }
}
