package IxviNo;

/*
 * Told of the points of an OAuth flow (OAuthEvent) with the settings it runs on.
 */
public interface OAuthEventHandler {
    void onEvent(OAuthSettings config, OAuthEvent event) throws ProviderException;
}
