package IxviNo;

/*
 * The points of the OAuth flow an OAuthEventHandler is told of.
 */
public enum OAuthEvent {
    // The authorization server granted a code (or token), before it is exchanged.
    AUTHORIZATION_GRANT
}
