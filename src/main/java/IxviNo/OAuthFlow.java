/*
 * Runs OAuth 1.0 and 2.0 authorization against a provider, reading options from an OAuthSettings
 * object and writing tokens, returned parameters and response status back into it. When a context
 * is given and the call is not public, the results also go to the operation's outputs. authorize
 * picks one of four paths by mode and grant type. The browser path starts a local callback
 * listener, builds the authorization URL, opens a real or simulated browser, waits for the
 * redirect, and then exchanges the verifier through requestAccessToken. After each request-token
 * or access-token call, a finally block copies the last response headers and status into the
 * settings, so they survive a failure. When the relay callback host is configured, the real
 * localhost callback travels in the state parameter.
 */
package IxviNo;

import java.util.ArrayList;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;

/**
 * Holds only static methods; the settings object passed between them carries all state, so later
 * steps such as requestAccessToken depend on fields that earlier steps like buildAuthUrl or the
 * callback listener wrote into it.
 */
public class OAuthFlow {

  /**
   * Builds the provider authorization URL for the resolved version. For 1.0 it first fetches a
   * request token and stores its token and secret in the settings. For 2.0 it sets the grant type
   * and, with PKCE, a code challenge derived from a verifier that is generated once and kept in
   * the settings for the later token exchange. With isPublic false and a context, the token, the
   * parameters and the URL are also written to outputs.
   */
  public static String buildAuthUrl(OAuthSettings config, 
                                    OperationContext context, boolean isPublic) throws ProviderException { 
    // An HTTP client supplied in the settings takes priority; otherwise the client is built from
    // the context.
    OAuthClient client = null;
    if (config.getHttpClient() != null) {
      client = new OAuthClient(config.getHttpClient());
    } else {
      client = new OAuthClient(context);
    }
    // An empty version is treated as 1.0, and the resolved value is what the branches below test.
    String version = StringUtils.defaultIfEmpty(config.getVersion(), "1.0");
    client.setVersion(version);
    // An explicit auth callback URL overrides the general one. Only when it is empty can the relay
    // host apply, and then applyStateCallback rewrites the callback from the state parameter
    // before it is copied to the client.
    if (StringUtils.isEmpty(config.getAuthCallbackUrl())) {
      if ("https://oauth.provider.example/oauth/".equals(config.getCallbackUrl())) {
        applyStateCallback(config);
      }
      client.setCallbackUrl(config.getCallbackUrl());
    } else {
      client.setCallbackUrl(config.getAuthCallbackUrl());
    }
    client.setClientId(config.getClientId());
    client.setClientSecret(config.getClientSecret());
    client.setOptions(config.getOtherOptions());
    client.setAuthScheme(config.getAuthScheme());
    client.setTokenFormat(config.getTokenFormat());
    client.setCustomHeaders(config.getCustomHeaders());
    client.setCertStoreType(config.getJwtCertStoreType());
    // An empty cert store reaches the client as an empty string, so a null from the getter becomes
    // "".
    client.setCertStore(!StringUtils.isEmpty(config.getJwtCertStore()) ? config.getJwtCertStore() : "");
    client.setCertPassword(config.getJwtCertStorePassword());
    client.setCertSubject(config.getJwtCertSubject());
    applyProxySettings(client, config);
    // Version matching is exact: a value such as "2" matches neither branch, so no request token
    // or PKCE step runs, but the URL is still built below.
    if (version.equals("1.0")) {
      client.setSignatureMethod(config.getSignMethod());
      copyCustomParams(config, client);
      // throwDetails is set just before the request-token call and cleared right after it, so in
      // the finally block it is true only if fetchRequestToken threw.
      boolean throwDetails = false;
      try {
        throwDetails = true; 
        client.fetchRequestToken(config.getRequestTokenUrl());
        throwDetails = false;
        if (!isPublic && context != null) {
          context.setOutput("token", client.getToken());
          context.setOutput("token_secret", client.getTokenSecret());
        }
        config.setToken(client.getToken());
        config.setTokenSecret(client.getTokenSecret());
      } finally {
        // Runs on success and on failure, so callers can inspect the last status and headers after
        // an exception.
        config.setLastResponseHeaders(client.getLastResponseHeaders());
        config.setLastResponseStatus(client.getLastResponseStatus());
        if (context != null) { 
          Hashtable<String,String> paramMap = new Hashtable<String,String>();
          for (int i = 0; i < client.getParamCount(); i++) {
            String key = client.getParamName(i).toLowerCase();
            // The key is lowercased only for this check, so OAUTH_TOKEN is skipped as well, while
            // the stored names keep the provider's case.
            if (!key.equals("oauth_token") && !key.equals("oauth_token_secret")) {
              // In public mode the remaining parameters go into a new table that replaces the
              // settings' returned parameters; otherwise each becomes an output prefixed with
              // param:.
              if (isPublic) {
                paramMap.put("param:" + client.getParamName(i), client.getParamValue(i));
              } else {
                context.setOutput("param:" + client.getParamName(i), client.getParamValue(i));
              }
            }
          }
          if (isPublic) {
            config.setReturnedParams(paramMap);
          } else if (throwDetails) {
            context.setStatus("ERROR", "");
          }
        }
      }
    } else if (version.equals("2.0")) {
      // An empty grant type is sent to the client as an empty string.
      client.setGrantType(StringUtils.defaultIfEmpty(config.getGrantType(), ""));
      copyCustomParams(config, client);
      if (config.isPkceEnabled()) {
        // A verifier is generated only when none is stored, so a repeated call reuses it and the
        // challenge matches what requestAccessToken later sends.
        if (StringUtils.isEmpty(config.getCodeVerifier())) {
          // The first non-empty of the two test-file inputs is used; the flag passed to
          // generateVerifier is true when it or the client's test file is set.
          String testFile = StringUtils.defaultIfEmpty(context.getInput("__httptestfile"), context.getInput("__genhttptestfile"));
          String clientTestFile = "";
          if (config.getHttpClient() != null) {
            clientTestFile = config.getHttpClient().getTestFile();
          }
          config.setCodeVerifier(Pkce.generateVerifier(!StringUtils.isEmpty(testFile) || !StringUtils.isEmpty(clientTestFile)));
        }
        client.setCodeChallenge(Pkce.createChallenge(config));
        client.setCodeChallengeMethod(Pkce.getChallengeMethod(config));
      }
    }
    // The URL is built only after every parameter has reached the client, including custom auth
    // parameters and, for 1.0, the fetched request token.
    String authUrl = client.buildAuthorizationUrl(config, config.getAuthorizeUrl(), config.getUrlParams());
    if (!isPublic && context != null) {
      context.setOutput("url", authUrl);
      context.flushOutput();
    }
    return authUrl;  
  }

  /**
   * Exchanges a verifier or code for an access token, or uses the refresh token when the settings
   * are in refresh mode. It stores the token, secret, expiry, refresh token and other returned
   * parameters in the settings. Grant-specific options are applied only when not refreshing: the
   * 1.0 request token, or the 2.0 JWT assertion, grant type and PKCE verifier. On failure,
   * storeTokenResponse still records the response before the exception propagates.
   */
  public static void requestAccessToken(OAuthSettings config,
                                        OperationContext context, boolean isPublic) throws ProviderException { 
    OAuthClient client = null;
    if (config.getHttpClient() != null) {
      client = new OAuthClient(config.getHttpClient());
    } else {
      client = new OAuthClient(context);
    }
    boolean throwDetails = false;
    String version = StringUtils.defaultIfEmpty(config.getVersion(), "1.0");
    client.setVersion(version);
    client.setRefreshMode(config.isRefreshing());
    client.setCallbackUrl(config.getCallbackUrl());
    client.setClientId(config.getClientId());
    client.setClientSecret(config.getClientSecret());
    client.setAuthHeaderPrefix(config.getAuthHeaderPrefix());
    client.setRefreshToken(config.getRefreshToken());
    client.setCustomHeaders(config.getCustomHeaders());
    client.setOptions(config.getOtherOptions());
    client.setAuthScheme(config.getAuthScheme());
    client.setTokenFormat(config.getTokenFormat());
    client.setSslSettings(config.getSslCert());
    client.setTimeout(config.getWebServerTimeout());
    applyProxySettings(client, config);
    // In refresh mode the client gets only the refresh token set above; the request-token,
    // assertion, grant-type and PKCE settings stay unset.
    if (!config.isRefreshing()) {
      if (version.equals("1.0")) {
        client.setRequestToken(config.getToken());
        client.setRequestTokenSecret(config.getTokenSecret());
        client.setSignatureMethod(config.getSignMethod());
      } else if (version.equals("2.0")) {
        client.setUseJwtBearer(config.isUseJwt());
        client.setUseClientAssertion(config.useClientAssertion());
        // An assertion is built when either the JWT bearer or the client-assertion option is on;
        // with JWT bearer on, the grant type and PKCE verifier are left unset.
        if (config.useClientAssertion() || config.isUseJwt()) {
          client.setAssertion(AssertionFactory.create(config));
        }
        if (!config.isUseJwt()) {
          client.setGrantType(StringUtils.defaultIfEmpty(config.getGrantType(), ""));
          if (config.isPkceEnabled()) {
            client.setCodeVerifier(config.getCodeVerifier());
          }
        }
      }
    }
    copyCustomParams(config, client);
    String postData = config.getPostData();
    // Raw post data is handed over as the body and forces the form-urlencoded content type.
    if (!StringUtils.isEmpty(postData)) {
      client.setPostData(postData);
      client.setContentType("application/x-www-form-urlencoded");
    }
    try {
      throwDetails = true; 
      if (config.isRefreshing()) {
        client.refreshAccessToken(config.getAccessTokenUrl());
      } else {
        String otherOptions = config.getOtherOptions();
        boolean useBasicAuthHeader = false;
        boolean sendAuthViaPostData = true;
        boolean encryptSecret = false;
        // otherOptions is compared as a whole string, so only a value equal to one option name has
        // any effect; "useBasicAuthToGetToken", for example, sets the basic-auth flag. Only the
        // last comparison ignores case.
        if (!StringUtils.isEmpty(otherOptions)) {
          if (otherOptions.equals("shouldEncryptSecret"))
            encryptSecret = true; 
          if (otherOptions.equals("useBasicAuthToGetToken"))
            useBasicAuthHeader = true; 
          if (otherOptions.equals("sendAuthViaPostData"))
            useBasicAuthHeader = false; 
          if (StringUtils.equalsIgnoreCase(otherOptions, "notIncludeCredentials"))
            sendAuthViaPostData = false; 
        } 
        // These certificate settings are applied only on the non-refresh path, just before the
        // token fetch.
        client.setSigningCertificate(config.getSigningCertificate());
        client.setCertStoreType(config.getJwtCertStoreType());
        client.setCertStore(!StringUtils.isEmpty(config.getJwtCertStore()) ? config.getJwtCertStore() : "");
        client.setCertPassword(config.getJwtCertStorePassword());
        client.setCertSubject(config.getJwtCertSubject());
        client.fetchAccessToken(config.getAccessTokenUrl(), config.getVerifier(), config.getCallbackUrl(), encryptSecret, useBasicAuthHeader, sendAuthViaPostData, config.getExtraHeaders(), config.getAuthParams(), config.getPostDataParams());
      } 
      // Reached only when the fetch returned normally, so storeTokenResponse sees throwDetails as
      // true only after a failed request.
      throwDetails = false;
      config.setToken(client.getToken());
      config.setTokenSecret(client.getTokenSecret());
      if (!isPublic && context != null) { 
        context.setOutput("token", client.getToken());
        context.setOutput("token_secret", client.getTokenSecret());
      } 
    } finally {
      // Runs on both outcomes, so the expiry, the refresh token and the response status are stored
      // even when the request failed.
      storeTokenResponse(config, context, client, isPublic, throwDetails);
    }
    if (!isPublic && context != null) {
      context.flushOutput();
    }
  }

  /**
   * Copies the response status, headers and returned parameters into the settings. expires_in is
   * parsed as an int, with -1 when it is not numeric: "3600" gives 3600 and "abc" gives -1. A
   * returned refresh_token replaces the stored one, which a later refresh then uses. The other
   * parameters go to param: outputs in non-public mode with a context; otherwise they go into the
   * settings' returned-parameter table. Empty values are stored as empty strings.
   */
  private static void storeTokenResponse(OAuthSettings config,
                                         OperationContext context,
                                         OAuthClient client,
                                         boolean isPublic,
                                         boolean throwDetails) throws ProviderException {
    config.setLastResponseHeaders(client.getLastResponseHeaders());
    config.setLastResponseStatus(client.getLastResponseStatus());
    for (int i = 0; i < client.getParamCount(); i++) {
      String key = client.getParamName(i).toLowerCase();
      if (key.equals("expires_in")) {
        config.setExpiresIn(StringUtils.toInt(client.getParamValue(i), -1));
      } else if (key.equals("refresh_token")) {
        config.setRefreshToken(client.getParamValue(i));
      } 

      // access_token is excluded because the token is already kept through getToken; expires_in
      // and refresh_token still pass this check and are written out as parameters too.
      if (!key.equals("oauth_token") && !key.equals("oauth_token_secret") && !key.equals("access_token"))
        if (!isPublic && context != null) {
          context.setOutput("param:" + client.getParamName(i), StringUtils.defaultIfEmpty(client.getParamValue(i), ""));
        } else {
          // This branch also covers a non-public call with a null context, so getReturnedParams
          // must return a table here.
          config.getReturnedParams().put(client.getParamName(i), StringUtils.defaultIfEmpty(client.getParamValue(i), ""));
        }  
    } 
    // The error status is set only when the request threw and the outputs are in use.
    if (throwDetails && !isPublic && context != null) {
      context.setStatus("ERROR", "");
    }
  }

  /**
   * Chooses the flow. Mode 4 redirects. Mode 3, or a password grant type in any case, uses the
   * password grant. Mode 1 uses a local browser. Everything else exchanges an already known
   * verifier directly. The checks run in this order, so mode 4 wins even with a password grant,
   * and the grant type is read only when the mode is not 4 or 3.
   */
  public static void authorize(OAuthSettings config,
                               OperationContext context, boolean isPublic, int authorizationMode) throws ProviderException {
    if (authorizationMode == 4) {
      authorizeWithRedirect(config, context, isPublic);
    } else if (authorizationMode == 3 || 
      config.getGrantType().toLowerCase().equals("password")) {
      authorizeWithPassword(config, context, isPublic);
    } else if (authorizationMode == 1) {
      authorizeWithBrowser(config, context, isPublic);
    } else { 
      authorizeWithoutBrowser(config, context, isPublic);
    } 
  }

  /**
   * Passes the SSL, firewall, proxy and recording options to the client as named settings, each
   * copied as the settings return it.
   */
  private static void applyProxySettings(OAuthClient client, OAuthSettings config) throws ProviderException {
    client.setSetting("SSLCert", config.getSslCert());
    client.setSetting("firewall_server", config.getFirewallServer());
    client.setSetting("firewall_type", config.getFirewallType());
    client.setSetting("firewall_user", config.getFirewallUser());
    client.setSetting("firewall_password", config.getFirewallPassword());
    client.setSetting("firewall_port", config.getFirewallPort());
    client.setSetting("proxy_auto", config.getProxyAuto());
    client.setSetting("proxy_authscheme", config.getProxyAuthScheme());
    client.setSetting("proxy_ssltype", config.getProxySslType());
    client.setSetting("proxy_server", config.getProxyServer());
    client.setSetting("proxy_user", config.getProxyUser());
    client.setSetting("proxy_password", config.getProxyPassword());
    client.setSetting("proxy_port", config.getProxyPort());
    client.setSetting("recordtofile", config.getRecordToFile());
  }

  /**
   * Builds and throws an error whose message joins the provider's error code, description and URI.
   * For code "invalid_grant", description "bad code" and URI "u", the suffix is "invalid_grant:
   * bad code (more details at u)". The colon appears only when both code and description are
   * present. The cause's description is used only when all three are empty. The raw values,
   * possibly null, are also attached as details, and the method throws on every path.
   */
  public static void throwOAuthError(Exception cause, OAuthResponse httpResp, 
                                     String code, String description, String uri) throws ProviderException { 
    String message = "Failed to retrieve OAuth token information.";
    String details = "";
    String errorCode = StringUtils.defaultIfEmpty(code, "");
    String errorDescription = StringUtils.defaultIfEmpty(description, "");
    String errorUri = StringUtils.defaultIfEmpty(uri, "");
    if (!errorCode.equals("")) {
      details = details + errorCode;
    }
    if (!errorDescription.equals("")) {
      if (!errorCode.equals("")) {
        details = details + ": ";
      }
      details = details + errorDescription;
    }
    if (!errorUri.equals("")) {
      details = details + " (more details at " + errorUri + ")";
    }
    if (!StringUtils.isEmpty(details)) {
      message = message + " " + details;
    } else if (cause != null) {
      message = message + " " + ServiceException.describe(cause);
    }
    throw ErrorUtils.toException(ErrorFactory.builder(message)
            .code(196612)
            .detail("oauth.error", code).detail("oauth.error.description", description).detail("oauth.error.uri", uri)
            .build());
  }

  /**
   * Used when a verifier is already known: it is first normalized in case it came through the
   * relay host, then exchanged.
   */
  private static void authorizeWithoutBrowser(OAuthSettings config,
                                              OperationContext context, boolean isPublic) throws ProviderException {
    normalizeSamlResponse(config);
    requestAccessToken(config, context, isPublic);
  }

  /**
   * Runs the local browser flow only when no verifier is set yet; an existing verifier is only
   * normalized, and success stays true. On success, it loads the callback result, adds scope for
   * the saml_1 grant when missing, notifies the event handler, and requests the token unless the
   * 2.0 grant is implicit or unknown. On failure it throws using the error fields stored in the
   * settings.
   */
  private static void authorizeWithBrowser(OAuthSettings config,
                                           OperationContext context, boolean isPublic) throws ProviderException {
    boolean success = true;
    if (StringUtils.isEmpty(config.getVerifier())) {
      success = runLocalBrowserFlow(config, context);
    } else {
      normalizeSamlResponse(config);
    } 
    if (success) {
      config.loadCallbackResult(context);
      // Scope is added only when absent from the auth params, so an explicitly given scope
      // parameter is kept.
      if (!config.getAuthParams().containsKey("scope") && !StringUtils.isEmpty(config.getScope()) && StringUtils.equalsIgnoreCase(config.getGrantType(), "saml_1")) {
        config.getAuthParams().put("scope", config.getScope());
      }
      // The handler sees the settings after the callback result is loaded and before any token
      // request.
      if (config.getEventHandler() != null) {
        config.getEventHandler().onEvent(config, OAuthEvent.AUTHORIZATION_GRANT);
      }
      // The implicit flow returns the token directly, so there is no exchange step.
      if (config.getVersion().equals("2.0") && (StringUtils.equalsIgnoreCase(config.getGrantType(), "implicit") || StringUtils.equalsIgnoreCase(config.getGrantType(), "unknown"))) {
        return;
      }
      requestAccessToken(config, context, isPublic);
    } else {
      // throwOAuthError throws on every path, so the method ends here on failure.
      throwOAuthError(null, null, config.getError(), config.getErrorDescription(), config.getErrorUri());
    } 
  }

  /**
   * Starts a local callback listener and derives the callback URL from the listener's address or
   * from the configured URL. It builds the authorization URL in public mode, opens a browser, and
   * polls the listener until the redirect arrives or the web server timeout passes. When a test
   * file is configured, a simulated browser supplies the verifier instead and the method returns
   * true. Otherwise it returns whether the listener reported success. The finally block stops a
   * listener that is still running and detaches it from the connection.
   */
  public static boolean runLocalBrowserFlow(OAuthSettings config, OperationContext context) throws ProviderException {
    // Fails before any listener or page is set up when the platform check finds no desktop.
    checkHeadlessEnvironment();
    // The footer flag defaults to false when the input is missing.
    boolean showFooter = StringUtils.toBoolean(context.getInput("IsCDataOAuth"), false);
    Connection connection = (Connection)context.getObject("connection");
    CallbackServer callbackServer = new CallbackServer(config);
    // A caller-supplied success page, once unescaped, replaces the generated one; the failure page
    // below works the same way.
    if (!StringUtils.isEmpty(context.getInput("OEMOAuthSuccess"))) {
      callbackServer.setSuccessPage(StringUtils.unescape(context.getInput("OEMOAuthSuccess")));
    } else {
      callbackServer.setSuccessPage(buildStatusPage(config.getSuccessMessage(), showFooter, "You may now close this window.", true));
    } 
    if (!StringUtils.isEmpty(context.getInput("OEMOAuthFailure"))) {
      callbackServer.setFailurePage(StringUtils.unescape(context.getInput("OEMOAuthFailure")));
    } else {
      callbackServer.setFailurePage(buildStatusPage(config.getFailureMessage(), showFooter, "Please check your user and connection details and try again.<br>If issues persist, please contact support@provider.example.<br><br>You may now close this window.", false));
    } 
    String authUrl;
    boolean authorized;
    try {
      String callbackUrl = config.getCallbackUrl();
      boolean viaRelay = false;
      int protIndex = 0, portIndex = 0, sepIndex = 0;
      // With no callback URL configured, the listener starts on its own host and port, and the
      // callback becomes the loopback address with that port. It is not started when the HTTP test
      // file input is set.
      if (StringUtils.isEmpty(callbackUrl)) {
        if (!callbackServer.isRunning() && StringUtils.isEmpty(context.getInput("__httptestfile"))) {
          callbackServer.start();
          connection.openCallbackListener(callbackServer.getHost(), callbackServer.getPort(), callbackServer.getCertificate(), callbackServer.getCertificatePassword());
        } 
        callbackUrl = "http://127.0.0.1:" + callbackServer.getPort() + "/";
      } else {
        // With the relay host, the real local callback is carried in the state parameter.
        if (callbackUrl.equals("https://oauth.provider.example/oauth/")) {
          viaRelay = true;
          // The decoded state becomes the callback parsed below, while viaRelay keeps
          // setCallbackUrl from replacing the relay URL in the settings.
          callbackUrl = decodeState((String)config.getAuthParams().get("state"));
          // After lowercasing, an empty value, or one that starts with neither localhost nor
          // loopback over http, is rejected.
          if (StringUtils.isEmpty(callbackUrl) || !callbackUrl.toLowerCase().startsWith("http://localhost") && !callbackUrl.toLowerCase().startsWith("http://127.0.0.1")) {
            throw ErrorFactory.create("Invalid URL. When using oauth.provider.example, the state parameter must be specified as the actual callback and must be a localhost address.");
          } 
        } 
        // An https callback switches the listener to SSL before it starts.
        if (callbackUrl.startsWith("https://")) {
          callbackServer.setSslMode(1);
          callbackServer.enableSsl();
        } 
        protIndex = callbackUrl.indexOf("://");
        // Both searches start just past "://", so the scheme's own colon is skipped; a protIndex
        // of -1 leads to the error below.
        portIndex = callbackUrl.indexOf(":", (protIndex == -1) ? 0 : (protIndex + 3));
        sepIndex = callbackUrl.indexOf("/", (protIndex == -1) ? 0 : (protIndex + 3));
        String hostname = "";
        if (protIndex == -1) {
          throw ErrorFactory.create("Invalid CallbackURL '{0}'. Protocol scheme must be specified.", callbackUrl);
        } 
        if (portIndex == -1) {
          if (sepIndex == -1) {
            hostname = callbackUrl.substring(protIndex + 3);
          } else {
            hostname = callbackUrl.substring(protIndex + 3, sepIndex);
          } 
        } else {
          hostname = callbackUrl.substring(protIndex + 3, portIndex);
        } 
        callbackServer.setHost(hostname);
        if (portIndex != -1) {
          // A port text that parses to 0 or fails to parse leaves the listener's default port in
          // place.
          int port = StringUtils.toInt(callbackUrl.substring(portIndex + 1, (sepIndex == -1) ? callbackUrl.length() : sepIndex), 0);
          if (port != 0) {
            callbackServer.setPort(port);
          }
          if (!callbackServer.isRunning() && StringUtils.isEmpty(context.getInput("__httptestfile"))) {
            callbackServer.start();
            connection.openCallbackListener(callbackServer.getHost(), callbackServer.getPort(), callbackServer.getCertificate(), callbackServer.getCertificatePassword());
          } 
        } else { 
          if (!callbackServer.isRunning() && StringUtils.isEmpty(context.getInput("__httptestfile"))) {
            callbackServer.start();
            connection.openCallbackListener(callbackServer.getHost(), callbackServer.getPort(), callbackServer.getCertificate(), callbackServer.getCertificatePassword());
          } 
          // No port given: insert the port the listener was bound to.
          if (sepIndex == -1) {
            callbackUrl = callbackUrl + ":" + callbackServer.getPort() + "/";
          } else {
            String prefix = callbackUrl.substring(0, sepIndex);
            String postfix = callbackUrl.substring(sepIndex);
            callbackUrl = prefix + ":" + callbackServer.getPort() + postfix;
          } 
        } 
      } 
      // Logging is skipped when the context has no logger.
      OperationLog logger = (OperationLog)context.getObject("logger");
      if (logger != null) {
        logger.log(3, ErrorCodes.OAUTH, "[OAuth] Listening on: {0}:{1}", callbackServer.getHost(), "" + callbackServer.getPort());
      }
      // Under the relay the settings keep the relay URL; otherwise the resolved local URL, now
      // with its port, becomes the callback.
      if (!viaRelay) {
        config.setCallbackUrl(callbackUrl);
      }
      // buildAuthUrl runs in public mode, so any request-token parameters land in the settings
      // rather than in outputs, and the context is not flushed.
      authUrl = buildAuthUrl(config, context, true);
      // A test file on the settings' client, or in the context inputs, switches to a simulated
      // browser that follows the URL and returns the code stored as verifier.
      if (config.getHttpClient() != null && !StringUtils.isEmpty(config.getHttpClient().getTestFile()) || 
        !StringUtils.isEmpty(context.getInput("__httptestfile"))) {
        WebClient webClient = null;
        try {
          webClient = config.getHttpClient();
          if (webClient == null) {
            // Without a client in the settings, a new one is built from the context's settings,
            // SSL and proxy options, and reads the test file named by the input.
            webClient = new WebClient(context.getSettings(), ConnectionSettings.getSslOptions(context), ConnectionSettings.getProxyOptions(context));
            webClient.setTestFile(context.getInput("__httptestfile"));
          }
          webClient.setLogger(logger);
          String authCode = SimulatedBrowser.authorize(webClient, authUrl, callbackServer.getHost(), callbackServer.getPort());
          config.setVerifier(authCode);
        } finally {
          if (callbackServer.isRunning()) {
            callbackServer.stop();
            connection.setCallbackListener(null);
          } 
        } 
        // The simulated path returns true at once and skips the recording step further down.
        return true;
      } 
      java.net.URI authUri = null;
      try {
        authUri = new java.net.URI(authUrl);
      } catch (Exception ex) {
        if (callbackServer.isRunning()) {
          callbackServer.stop();
          connection.setCallbackListener(null);
        } 
        throw ErrorFactory.create("Invalid URL. URL: {0}", authUrl);
      } 
      // The URL must parse and use http or https before it is passed to the browser launch
      // command; otherwise the listener is stopped and an error is thrown.
      if (authUri == null || (!StringUtils.equalsIgnoreCase(authUri.getScheme(), "http") && !StringUtils.equalsIgnoreCase(authUri.getScheme(), "https"))) {
        if (callbackServer.isRunning()) {
          callbackServer.stop();
          connection.setCallbackListener(null);
        } 
        throw ErrorFactory.create("Invalid URL. URL: {0}", authUrl);
      } 
      openBrowserForAuth(config, authUrl, logger);
      // With no running listener, nothing can receive the redirect, so the method fails instead of
      // waiting.
      if (!callbackServer.isRunning()) {
        throw ErrorFactory.create("The verifier property must be set before calling this method.");
      }
      // Wait for the browser redirect until the timeout passes.
      Date deadline = StringUtils.addSeconds(StringUtils.now(), config.getWebServerTimeout());
      boolean timedOut = false;
      // The loop ends when the listener stops waiting or when compareDates reports the current
      // time as later than the deadline; with a timeout of 60, that is 60 seconds after the
      // deadline was computed.
      while (callbackServer.isWaiting() && !timedOut) {
        callbackServer.processEvents();
        if (StringUtils.compareDates(StringUtils.now(), deadline) == 1) {
          timedOut = true;
        }
      } 
      callbackServer.stop();
      connection.setCallbackListener(null);
      // Success is read before the timeout check, but a timeout throws regardless, so a result
      // that arrives late is discarded.
      authorized = callbackServer.isSuccess();
      if (timedOut)
        throw ErrorUtils.toException(ErrorFactory.builder("Timeout. Please try again.")
                .code(ReckonErrors.TIMEOUT)
                .build()); 
    } finally {
      if (callbackServer.isRunning()) {
        callbackServer.stop();
        connection.setCallbackListener(null);
      } 
    } 
    // Recording uses the client's recorder if it has one, or else one created from the
    // generate-test-file inputs, and stores the authorization URL and the verifier now in the
    // settings.
    String genHttpTestFile = context.getInput("__genhttptestfile");
    String genHttpTestFileDir = context.getInput("__genhttptestfilestreamdir");
    TestRecorder recorder = null;
    if (config.getHttpClient() != null && config.getHttpClient().getTestRecorder() != null) {
      recorder = config.getHttpClient().getTestRecorder();
    } else if (!StringUtils.isEmpty(genHttpTestFile)) {
      recorder = TestRecorder.create(genHttpTestFile, genHttpTestFileDir, context.getInput("__genhttptestfileparams"));
    } 
    if (recorder != null) {
      CallbackRecording.record(recorder, authUrl, config.getVerifier(), callbackServer.getHost(), callbackServer.getPort());
    }
    return authorized;
  }

  /**
   * Acts only on a non-empty verifier received through the relay host. It decodes the verifier and
   * stores the decoded form when every character is printable ASCII, space through tilde. The
   * original value is kept when decoding throws or yields any other character. For SAML grants, a
   * decoded value containing '<' is also kept in its original form.
   */
  private static void normalizeSamlResponse(OAuthSettings config) { 
    String assertion = config.getVerifier();
    if (StringUtils.isEmpty(assertion)) {
      return;
    }
    // The comparison is exact, so a callback that applyStateCallback extended with a state query
    // does not match here.
    if (!config.getCallbackUrl().equals("https://oauth.provider.example/oauth/"))
      return; 
    try {
      String decoded = StringUtils.decode(assertion);
      // Keep the original value unless the decoded form is printable ASCII.
      for (char c : decoded.toCharArray()) {
        if (c < ' ' || c > '~') {
          return;
        }
      } 
      boolean isSaml = (StringUtils.equalsIgnoreCase(config.getGrantType(), "saml_1") || StringUtils.equalsIgnoreCase(config.getGrantType(), "saml_2"));
      if (isSaml && decoded.contains("<")) {
        decoded = assertion;
      }
      config.setVerifier(decoded);
    } catch (Exception ex) {}
  }

  /**
   * Checks the state parameter, which must decode to a localhost or loopback http URL unless isAws
   * is true, and throws otherwise, including when it is empty or missing. If keepStateParam is
   * set, the state is re-encoded and stays an auth parameter. Otherwise it moves into the relay
   * callback URL as a query value and is removed from the auth params.
   */
  public static void applyStateCallback(OAuthSettings config) throws ProviderException {
    boolean isAws = config.isAws();
    String state = decodeState((String)config.getAuthParams().get("state"));
    if (StringUtils.isEmpty(state)) {
      throw ErrorFactory.create("Invalid URL. When using oauth.provider.example, the state parameter must be specified as the actual callback and must be a localhost address.");
    }
    if (isAws || state.toLowerCase().startsWith("http://localhost") || state.toLowerCase().startsWith("http://127.0.0.1")) {
      if (config.keepStateParam()) {
        config.getAuthParams().put("state", StringUtils.encode(state));
      } else {
        config.setCallbackUrl("https://oauth.provider.example/oauth/?state=" + StringUtils.encode(state));
        config.getAuthParams().remove("state");
      } 
    } else {
      throw ErrorFactory.create("Invalid URL. When using oauth.provider.example, the state parameter must be specified as the actual callback and must be a localhost address.");
    } 
  }

  /**
   * Returns the decoded value, or the input unchanged when decoding throws.
   */
  private static String decodeState(String state) {
    try {
      state = StringUtils.decode(state);
    } catch (Exception ex) {}
    return state;
  }

  /**
   * Uses the configured launch command or the platform default, and skips launching when the
   * command is empty. It then logs the URL after passing it through the scrubber with the client's
   * scrub keys, which is an empty list when there is no client.
   */
  private static void openBrowserForAuth(OAuthSettings config, String authUrl, OperationLog logger) throws ProviderException { 
    String command = "";
    if (!StringUtils.isEmpty(config.getLaunchBrowserCmd())) {
      command = config.getLaunchBrowserCmd();
    } else {
      command = getBrowserCommand();
    } 
    if (!StringUtils.isEmpty(command)) {
      launchBrowser(command, authUrl, logger);
    }
    ArrayList<String> scrubKeys = new ArrayList<String>();
    if (config.getHttpClient() != null) {
      scrubKeys = config.getHttpClient().getScrubKeys();
    }
    if (logger != null) {
      LogScrubber scrubber = new LogScrubber();
      scrubber.setKeys(scrubKeys);
      logger.log(3, ErrorCodes.OAUTH, "[OAuth] Browser URL: {0}", scrubber.scrub(authUrl, "key_value"));
    } 
  }

  /**
   * Requires an authorize URL or an access token URL. In public mode with an authorize URL, it
   * opens a browser, or under an HTTP test file only marks the connection for redirect. It then
   * requests the token in public mode whatever isPublic was, so the results land in the settings
   * rather than in outputs.
   */
  private static void authorizeWithRedirect(OAuthSettings config,
                                            OperationContext context, boolean isPublic) throws ProviderException {
    if (StringUtils.isEmpty(config.getAuthorizeUrl()) && StringUtils.isEmpty(config.getAccessTokenUrl())) {
      throw ErrorFactory.create("No authorization URL specified.");
    }
    if (!StringUtils.isEmpty(config.getAuthorizeUrl()) && isPublic) {
      Connection connection = (Connection)context.getObject("connection");
      if (connection != null && !StringUtils.isEmpty(connection.getValue("HTTPTestFile"))) {
        connection.getProperties().set("_TO_REDIRECT", "true");
      } else {
        OperationLog logger = (OperationLog)context.getObject("logger");
        openBrowserForAuth(config, config.getAuthorizeUrl(), logger);
      } 
    } 
    requestAccessToken(config, context, true);
  }

  /**
   * Requires a user and password, then fetches a 2.0 token with the password grant through a new
   * client. Basic auth is used only when otherOptions equals "useBasicAuthToGetToken" exactly. The
   * response status and headers are saved even if the fetch throws. The returned parameters
   * replace the settings' table, and expires_in and refresh_token are copied from it when present,
   * with the expiry becoming -1 when it is not numeric.
   */
  private static void authorizeWithPassword(OAuthSettings config,
                                            OperationContext context, boolean isPublic) throws ProviderException {
    if (StringUtils.isEmpty(config.getUser()) || StringUtils.isEmpty(config.getPassword())) {
      throw ErrorUtils.toException(ErrorFactory.builder("The User and Password are required for the Password grant type.")
              .code(327683)
              .build());
    }
    OAuthClient client = null;
    if (config.getHttpClient() != null) {
      client = new OAuthClient(config.getHttpClient());
    } else {
      client = new OAuthClient(context);
    }
    client.setVersion("2.0");
    client.setSslSettings(config.getSslCert());
    applyProxySettings(client, config);
    String otherOptions = config.getOtherOptions();
    boolean useBasicAuthHeader = false;
    if (!StringUtils.isEmpty(otherOptions) && 
      otherOptions.equals("useBasicAuthToGetToken")) {
      useBasicAuthHeader = true;
    }
    client.setClientId(config.getClientId());
    client.setClientSecret(config.getClientSecret());
    try {
      client.fetchPasswordToken(config.getAccessTokenUrl(), config.getUser(), config.getPassword(), config.getScope(), config.getAuthParams(), useBasicAuthHeader);
    } finally {
      config.setLastResponseHeaders(client.getLastResponseHeaders());
      config.setLastResponseStatus(client.getLastResponseStatus());
    } 
    // A repeated parameter name overwrites the earlier value in the table.
    Hashtable<String,String> mapped = new Hashtable<String,String>();
    for (OAuthParam param : client.getReturnedParams()) {
      mapped.put(param.getName(), param.getValue());
    }
    config.setReturnedParams(mapped);
    config.setToken(client.getToken());
    config.setTokenSecret(client.getTokenSecret());
    // Key lookups here are case-sensitive, unlike the lowercased match in storeTokenResponse.
    if (mapped.containsKey("expires_in")) {
      config.setExpiresIn(StringUtils.toInt(mapped
              .get("expires_in"), -1));
    }
    if (mapped.containsKey("refresh_token")) {
      config.setRefreshToken(mapped.get("refresh_token"));
    }
  }

  /**
   * Maps the platform name to a launch command; any platform other than Windows or Mac gets
   * xdg-open.
   */
  private static String getBrowserCommand() {
    String os = StringUtils.getPlatform();
    if ("Windows".equals(os))
      return "cmd.exe /C start"; 
    if ("Mac".equals(os))
      return "open"; 
    return "xdg-open";
  }

  /**
   * Appends the URL to the launch command and runs it with Runtime.exec, which splits the string
   * on whitespace into arguments. Any failure is wrapped with the full command line, URL included,
   * in its message.
   */
  private static void launchBrowser(String launchString, String authUrl, OperationLog logger) throws ProviderException {
    String os = StringUtils.getSystemProperty("os.name", "").toLowerCase();
    try {
      // Captured before the URL is appended, so the log shows only the command.
      String scrubbedLaunchString = launchString;
      // cmd.exe treats these characters as operators, so each is escaped with '^'.
      if (os.indexOf("win") >= 0) {
        // For example "?a=1&b=2" becomes "?a=1^&b=2"; this test reads os.name, not the platform
        // name used to pick the default command.
        authUrl = authUrl.replaceAll("([\\^&|<>()%!\"])", "^$1");
      }
      launchString += " " + authUrl;
      Runtime.getRuntime().exec(launchString);
      if (logger != null) {
        logger.log(3, ErrorCodes.OAUTH, "[OAuth] Browser Command: {0}", scrubbedLaunchString);
      }
    } catch (Exception e) {
      throw ErrorUtils.wrap(e, (new ParseException.Builder())
              .message(ServiceException.describe(e) + " - " + launchString)
              .code(196612)
              .build());
    } 
  }

  /**
   * Adds each auth parameter from the settings to the client, in the order Hashtable enumerates
   * its keys, which need not match insertion order. A null or empty table adds nothing. It runs
   * both before the URL is built and before the token fetch, so the same parameters reach both
   * requests.
   */
  private static void copyCustomParams(OAuthSettings config, OAuthClient client) throws ProviderException {
    Hashtable<String,String> customParams = config.getAuthParams();
    if (customParams != null && customParams.size() > 0) {
      Enumeration<String> customNames = customParams.keys();
      while (customNames.hasMoreElements()) {
        String name = customNames.nextElement();
        client.addParam(name, customParams.get(name));
      } 
    } 
  }

  private static String buildStatusPage(String headerText, boolean showFooter, String subtitle, boolean success) {
    StringBuffer html = new StringBuffer();
    int currentYear = SystemClock.getInstance().getYear();
    html.append("<html>\n");
    html.append("<head>\n");
    html.append("  <meta charset='UTF-8'>\n");
    html.append("  <title>OAuth status</title>\n");
    html.append("  <link rel='stylesheet' href='https://fonts.googleapis.com/css2?family=DM+Sans:wght@400;500;600&display=swap'>\n");
    html.append("  <style>\n");
    html.append("    * { box-sizing: border-box; }\n");
    html.append("    html, body { margin: 0; padding: 0; height: 100%; }\n");
    html.append("    body {\n");
    html.append("      background-color: #F7F6F3;\n");
    html.append("      font-family: 'DM Sans', Helvetica, Arial, sans-serif;\n");
    html.append("      display: flex;\n");
    html.append("      flex-direction: column;\n");
    html.append("      min-height: 100vh;\n");
    html.append("    }\n");
    html.append("    .oauth-container {\n");
    html.append("      flex: 1;\n");
    html.append("      display: flex;\n");
    html.append("      align-items: center;\n");
    html.append("      justify-content: center;\n");
    html.append("      padding: 24px;\n");
    html.append("    }\n");
    html.append("    .oauth-card {\n");
    html.append("      background-color: #FFFFFF;\n");
    html.append("      border-radius: 5px;\n");
    html.append("      box-shadow: 0 4px 24px rgba(21, 21, 28, 0.08);\n");
    html.append("      padding: 48px 40px;\n");
    html.append("      max-width: 475px;\n");
    html.append("      width: 100%;\n");
    html.append("      text-align: center;\n");
    html.append("    }\n");
    html.append("    .oauth-wordmark { margin-bottom: 32px; }\n");
    html.append("    .oauth-icon { margin-bottom: 24px; }\n");
    html.append("    .oauth-title {\n");
    html.append("      margin: 0;\n");
    html.append("      font-weight: 600;\n");
    html.append("      font-size: 24.5px;\n");
    html.append("      line-height: 100%;\n");
    html.append("      letter-spacing: 0;\n");
    html.append("      color: #15151C;\n");
    html.append("    }\n");
    html.append("    .oauth-subtitle {\n");
    html.append("      margin: 16px 0 0;\n");
    html.append("      font-weight: 400;\n");
    html.append("      font-size: 14px;\n");
    html.append("      line-height: 150%;\n");
    html.append("      letter-spacing: 0;\n");
    html.append("      color: #6E6E72;\n");
    html.append("    }\n");
    html.append("    .oauth-footer {\n");
    html.append("      border-top: 1px solid #E5E4E1;\n");
    html.append("      padding: 16px 24px;\n");
    html.append("      font-weight: 500;\n");
    html.append("      font-size: 14px;\n");
    html.append("      line-height: 150%;\n");
    html.append("      letter-spacing: 0;\n");
    html.append("      color: #6E6E72;\n");
    html.append("    }\n");
    html.append("  </style>\n");
    html.append("</head>\n");
    html.append("<body>\n");
    html.append("  <div class='oauth-container'>\n");
    html.append("    <div class='oauth-card'>\n");
    html.append("      <div class='oauth-wordmark'>\n");
    html.append("        <svg width=\"147\" height=\"28\" viewBox=\"0 0 147 28\" fill=\"none\" xmlns=\"http://www.w3.org/2000/svg\">\n");
    html.append("          <path d=\"M48.6248 0.0463257C56.3715 0.0463257 62.6463 6.30828 62.6463 14.0228C62.6463 21.7373 56.3642 27.9992 48.6248 27.9992H33.2551V0.0463257H48.6248ZM39.3411 22.7138H48.624C53.2341 22.7138 56.976 18.6221 56.976 14.0236C56.976 9.42506 53.2373 5.31882 48.624 5.31882H39.3411V22.7138Z\" fill=\"#15151C\"/>\n");
    html.append("          <path d=\"M94.987 27.9992H88.4331L86.6862 22.7129H70.9227L69.1986 27.9992H62.6447L72.4247 0.0463257H85.1183L94.987 27.9992ZM72.6623 17.4275H84.9345L80.9387 5.31801H76.5979L72.6623 17.4275Z\" fill=\"#15151C\"/>\n");
    html.append("          <path d=\"M146.455 27.9992H139.901L138.154 22.7129H122.391L120.667 27.9992H114.113L123.893 0.0463257H136.587L146.455 27.9992ZM124.131 17.4275H136.403L132.407 5.31801H128.066L124.13 17.4275H124.131Z\" fill=\"#15151C\"/>\n");
    html.append("          <path d=\"M118.045 5.31791H107.646V27.9529H101.47V5.31791H91.0715V0H118.044V5.31791H118.045Z\" fill=\"#15151C\"/>\n");
    html.append("          <path d=\"M13.6033 5.3188H28.0577V0.0325165H0V28H28.0577V22.7137H13.6033C8.78327 22.7137 4.87779 18.8192 4.87779 14.0163C4.87779 9.21336 8.78409 5.3188 13.6033 5.3188Z\" fill=\"#15151C\"/>\n");
    html.append("        </svg>\n");
    html.append("      </div>\n");
    // Only the icon differs between the success and failure pages; both share the same layout.
    if (success) {
      html.append("      <div class='oauth-icon'>\n");
      html.append("        <svg width=\"88\" height=\"88\" viewBox=\"0 0 88 88\" fill=\"none\" xmlns=\"http://www.w3.org/2000/svg\">\n");
      html.append("          <path d=\"M44 88C19.7656 88 0 68.2344 0 44C0 19.7656 19.7656 0 44 0C68.2344 0 88 19.7656 88 44C88 68.2344 68.2344 88 44 88ZM44 2.75C21.1406 2.75 2.75 21.1406 2.75 44C2.75 66.8594 21.1406 85.25 44 85.25C66.8594 85.25 85.25 66.8594 85.25 44C85.25 21.1406 66.8594 2.75 44 2.75ZM63.7656 28.0156L62.9062 29.2188L39.7031 61.3594L38.6719 62.5625L24.2344 48.125L26.125 46.2344L38.3281 58.4375L60.6719 27.5L61.5312 26.4688L63.7656 28.0156Z\" fill=\"#002660\"/>\n");
      html.append("        </svg>\n");
      html.append("      </div>\n");
    } else {
      html.append("      <div class='oauth-icon'>\n");
      html.append("        <svg width=\"88\" height=\"88\" viewBox=\"0 0 88 88\" fill=\"none\" xmlns=\"http://www.w3.org/2000/svg\">\n");
      html.append("          <path d=\"M44 88C19.7656 88 0 68.2344 0 44C0 19.7656 19.7656 0 44 0C68.2344 0 88 19.7656 88 44C88 68.2344 68.2344 88 44 88ZM44 2.75C21.1406 2.75 2.75 21.1406 2.75 44C2.75 66.8594 21.1406 85.25 44 85.25C66.8594 85.25 85.25 66.8594 85.25 44C85.25 21.1406 66.8594 2.75 44 2.75ZM46.0625 65.3125H41.9375V61.1875H46.0625V65.3125ZM45.375 55H42.625L41.25 22H46.75L45.375 55Z\" fill=\"#002660\"/>\n");
      html.append("        </svg>\n");
      html.append("      </div>\n");
    } 
    html.append("      <p class='oauth-title'>" + headerText + "</p>\n");
    html.append("      <p class='oauth-subtitle'>" + subtitle + "</p>\n");
    html.append("    </div>\n");
    html.append("  </div>\n");
    // The footer is added only when the caller's flag requests it.
    if (showFooter) {
      html.append("  <div class='oauth-footer'>&copy; " + currentYear + " Provider Labs. All rights reserved.</div>\n");
    }
    html.append("</body>\n");
    html.append("</html>\n");
    return html.toString();
  }

  /**
   * On the Unix platform, an unset or empty XDG_CURRENT_DESKTOP makes the browser flow fail before
   * any listener starts; other platforms pass without a check.
   */
  private static void checkHeadlessEnvironment() throws ProviderException {
    if ("Unix".equals(StringUtils.getPlatform())) {
      String desktop = System.getenv("XDG_CURRENT_DESKTOP");
      if (StringUtils.isEmpty(desktop)) {
        throw ErrorUtils.toException(ErrorFactory.builder("Unable to launch a browser to complete the OAuth process. Please see documentation for using Headless OAuth.")
                .code(196612)
                .build());
      }
    }
  }
}
