package IxviNo;

/*
 * GetOAuthAccessToken: with AuthMode WEB, exchanges the Verifier input (the code the callback got)
 * for tokens; with APP (the default), runs the browser flow on a local callback first. Outputs
 * "token" and the server's other parameters ("param:refresh_token", "param:expires_in", ...);
 * the connection keeps the tokens.
 */
public class AccessTokenOperation implements Operation {

    public void execute(OperationContext context) throws ProviderException {
        Connection connection = (Connection) context.getObject("connection");
        OAuthSettings settings = connection.getOAuthSettings(context);
        // Any AuthMode other than WEB, including none or another spelling, gives mode 1, the APP
        // flow with a local callback.
        int mode = StringUtils.equalsIgnoreCase(context.getInput("AuthMode"), "WEB") ? 0 : 1;
        OAuthFlow.authorize(settings, context, false, mode);
        // Reached only when authorize returns without throwing, so a failed flow leaves the
        // connection's tokens as they were.
        connection.setTokens(settings);
    }
}
