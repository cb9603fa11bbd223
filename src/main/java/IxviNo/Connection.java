package IxviNo;

import java.util.HashMap;
import java.util.Map;

/*
 * A connection of the driver: its settings, the constraint types each operation runs with, the
 * local OAuth callback listener it has open, and the OAuth settings its properties make.
 */
public class Connection extends ConnectionSettings {
    // OAuth setting, connection property, operation input standing in for it, default.
    private static final String[][] OAUTH_PROPERTIES = {
        {"client_id", "OAuthClientId", null, null},
        {"client_secret", "OAuthClientSecret", null, null},
        {"callback_url", "CallbackURL", "CallbackURL", null},
        {"scope", "Scope", "Scope", "openid read write offline_access"},
        {"state", "State", "State", null},
        {"verifier", "OAuthVerifier", "Verifier", null},
        {"refresh_token", "OAuthRefreshToken", "OAuthRefreshToken", null},
        {"grant_type", "OAuthGrantType", null, null},
        {"authorize_url", "OAuthAuthorizationURL", null, "https://identity.reckon.com/connect/authorize"},
        {"access_token_url", "OAuthAccessTokenURL", null, "https://identity.reckon.com/connect/token"},
        {"SSLCert", "SSLServerCert", null, null},
        {"firewall_type", "FirewallType", null, null},
        {"firewall_server", "FirewallServer", null, null},
        {"firewall_port", "FirewallPort", null, null},
        {"firewall_user", "FirewallUser", null, null},
        {"firewall_password", "FirewallPassword", null, null},
        {"proxy_auto", "ProxyAutoDetect", null, null},
        {"proxy_server", "ProxyServer", null, null},
        {"proxy_port", "ProxyPort", null, null},
        {"proxy_user", "ProxyUser", null, null},
        {"proxy_password", "ProxyPassword", null, null},
        {"proxy_authscheme", "ProxyAuthScheme", null, null},
        {"proxy_ssltype", "ProxySSLType", null, null},
    };

    /**
     * Keyed by operation name, so a later call for the same operation replaces its types.
     */
    private final Map<String, String> constraintTypes = new HashMap<String, String>();
    /**
     * Null until a listener is opened or set; either call replaces any earlier one.
     */
    private CallbackListener callbackListener;

    public Connection(PropertySet properties) {
        super(properties);
    }

    public void setConstraintTypes(String types, String operationName) {
        constraintTypes.put(operationName, types);
    }

    public void openCallbackListener(String host, int port, String certificate, String password) {
        callbackListener = new CallbackListener(host, port, certificate, password);
    }

    public void setCallbackListener(CallbackListener listener) {
        callbackListener = listener;
    }

    // OAuth 2.0 settings from the connection's properties, an operation's input in place of its
    // property when given; Reckon's identity server takes the client's credentials in a Basic header.
    public OAuthSettings getOAuthSettings(OperationContext context) {
        // A new property set holds only version, other_options and the mapped settings, none of
        // the connection's other properties.
        ConnectionSettings config = new ConnectionSettings(new PropertySet());
        config.getProperties().set("version", "2.0");
        config.getProperties().set("other_options", "useBasicAuthToGetToken");
        // Each setting is taken from the operation input when the row names one, else the
        // connection property, else the row's default, and empty counts as absent. For example,
        // scope with no input or property gets the row's default scope list.
        for (String[] p : OAUTH_PROPERTIES) {
            String value = p[2] == null ? null : context.getInput(p[2]);
            value = StringUtils.isEmpty(value) ? getValue(p[1]) : value;
            value = StringUtils.isEmpty(value) ? p[3] : value;
            // value is now either null or non-empty, so no setting is ever set empty.
            if (value != null) {
                config.getProperties().set(p[0], value);
            }
        }
        return OAuthSettings.fromConfig(config);
    }

    // Keeps the tokens an OAuth operation got: "token" is the one the Reckon requests send.
    void setTokens(OAuthSettings settings) {
        // The refresh token goes under OAuthRefreshToken, the property the refresh_token setting
        // is read from, so the next getOAuthSettings picks it up.
        getProperties().set("token", settings.getToken());
        getProperties().set("OAuthRefreshToken", settings.getRefreshToken());
    }
}
