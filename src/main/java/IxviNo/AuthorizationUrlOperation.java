package IxviNo;

/*
 * GetOAuthAuthorizationURL: the URL the user grants the connection's OAuth app access at
 * (inputs CallbackURL, Scope, State in place of the connection's); output "url".
 */
public class AuthorizationUrlOperation implements Operation {

    public void execute(OperationContext context) throws ProviderException {
        Connection connection = (Connection) context.getObject("connection");
        OAuthFlow.buildAuthUrl(connection.getOAuthSettings(context), context, false);
    }
}
