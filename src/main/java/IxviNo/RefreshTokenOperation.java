package IxviNo;

/*
 * RefreshOAuthAccessToken: a new access token for the OAuthRefreshToken input (else the
 * connection's); outputs as GetOAuthAccessToken, and the connection keeps the new tokens.
 */
public class RefreshTokenOperation implements Operation {

    public void execute(OperationContext context) throws ProviderException {
        Connection connection = (Connection) context.getObject("connection");
        OAuthSettings settings = connection.getOAuthSettings(context);
        settings.setRefreshing(true);
        OAuthFlow.requestAccessToken(settings, context, false);
        connection.setTokens(settings);
    }
}
