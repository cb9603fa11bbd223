package IxviNo;

/*
 * The store of OAuth sessions an OAuthSettings may be tied to; no caller reads from it yet.
 */
public class SessionStore {
}
