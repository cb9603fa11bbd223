package IxviNo;

/*
 * The authentication configuration an OAuthSettings may be tied to; no caller reads from it yet.
 */
public class AuthConfiguration {
}
