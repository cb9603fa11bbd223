package IxviNo;

import java.util.ArrayList;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;

public class OAuthFlow {

  public static String buildAuthUrl(OAuthSettings config, 
                                    OperationContext picoContext, boolean isPublic) throws ProviderException { 
    OAuthClient cfoauth = null;
    if (config.getHttpClient() != null) {
      cfoauth = new OAuthClient(config.getHttpClient());
    } else {
      cfoauth = new OAuthClient(picoContext);
    }
    String api = StringUtils.defaultIfEmpty(config.getVersion(), "1.0");
    cfoauth.setVersion(api);
    if (StringUtils.isEmpty(config.getAuthCallbackUrl())) {
      if ("https://oauth.provider.example/oauth/".equals(config.getCallbackUrl())) {
        applyStateCallback(config);
      }
      cfoauth.setCallbackUrl(config.getCallbackUrl());
    } else {
      cfoauth.setCallbackUrl(config.getAuthCallbackUrl());
    }
    cfoauth.setClientId(config.getClientId());
    cfoauth.setClientSecret(config.getClientSecret());
    cfoauth.setOptions(config.getOtherOptions());
    cfoauth.setAuthScheme(config.getAuthScheme());
    cfoauth.setTokenFormat(config.getTokenFormat());
    cfoauth.setCustomHeaders(config.getCustomHeaders());
    cfoauth.setCertStoreType(config.getJwtCertStoreType());
    cfoauth.setCertStore(!StringUtils.isEmpty(config.getJwtCertStore()) ? config.getJwtCertStore() : "");
    cfoauth.setCertPassword(config.getJwtCertStorePassword());
    cfoauth.setCertSubject(config.getJwtCertSubject());
    applyProxySettings(cfoauth, config);
    if (api.equals("1.0")) {
      cfoauth.setSignatureMethod(config.getSignMethod());
      copyCustomParams(config, cfoauth);
      boolean throwDetails = false;
      try {
        throwDetails = true; 
        cfoauth.fetchRequestToken(config.getRequestTokenUrl());
        throwDetails = false;
        if (!isPublic && picoContext != null) {
          picoContext.setOutput("token", cfoauth.getToken());
          picoContext.setOutput("token_secret", cfoauth.getTokenSecret());
        }
        config.setToken(cfoauth.getToken());
        config.setTokenSecret(cfoauth.getTokenSecret());
      } finally {
        config.setLastResponseHeaders(cfoauth.getLastResponseHeaders());
        config.setLastResponseStatus(cfoauth.getLastResponseStatus());
        if (picoContext != null) { 
          Hashtable<String,String> paramMap = new Hashtable<String,String>();
          for (int i = 0; i < cfoauth.getParamCount(); i++) {
            String key = cfoauth.getParamName(i).toLowerCase();
            if (!key.equals("oauth_token") && !key.equals("oauth_token_secret")) {
              if (isPublic) {
                paramMap.put("param:" + cfoauth.getParamName(i), cfoauth.getParamValue(i));
              } else {
                picoContext.setOutput("param:" + cfoauth.getParamName(i), cfoauth.getParamValue(i));
              }
            }
          }
          if (isPublic) {
            config.setReturnedParams(paramMap);
          } else if (throwDetails) {
            picoContext.setStatus("ERROR", "");
          }
        }
      }
    } else if (api.equals("2.0")) {
      cfoauth.setGrantType(StringUtils.defaultIfEmpty(config.getGrantType(), ""));
      copyCustomParams(config, cfoauth);
      if (config.isPkceEnabled()) {
        if (StringUtils.isEmpty(config.getCodeVerifier())) {
          String f = StringUtils.defaultIfEmpty(picoContext.getInput("__httptestfile"), picoContext.getInput("__genhttptestfile"));
          String ops = "";
          if (config.getHttpClient() != null) {
            ops = config.getHttpClient().getTestFile();
          }
          String ip = Pkce.generateVerifier(!StringUtils.isEmpty(f) || !StringUtils.isEmpty(ops));
          config.setCodeVerifier(ip);
        }
        cfoauth.setCodeChallenge(Pkce.createChallenge(config));
        cfoauth.setCodeChallengeMethod(Pkce.getChallengeMethod(config));
      }
    }
    String authUrl = cfoauth.buildAuthorizationUrl(config, config.getAuthorizeUrl(), config.getUrlParams());
    if (!isPublic && picoContext != null) {
      picoContext.setOutput("url", authUrl);
      picoContext.flushOutput();
    }
    return authUrl;  
  }

  public static void requestAccessToken(OAuthSettings config,
                                        OperationContext picoContext, boolean isPublic) throws ProviderException { 
    OAuthClient cfoauth = null;
    if (config.getHttpClient() != null) {
      cfoauth = new OAuthClient(config.getHttpClient());
    } else {
      cfoauth = new OAuthClient(picoContext);
    }
    boolean throwDetails = false;
    String api = StringUtils.defaultIfEmpty(config.getVersion(), "1.0");
    cfoauth.setVersion(api);
    cfoauth.setRefreshMode(config.isRefreshing());
    cfoauth.setCallbackUrl(config.getCallbackUrl());
    cfoauth.setClientId(config.getClientId());
    cfoauth.setClientSecret(config.getClientSecret());
    cfoauth.setAuthHeaderPrefix(config.getAuthHeaderPrefix());
    cfoauth.setRefreshToken(config.getRefreshToken());
    cfoauth.setCustomHeaders(config.getCustomHeaders());
    cfoauth.setOptions(config.getOtherOptions());
    cfoauth.setAuthScheme(config.getAuthScheme());
    cfoauth.setTokenFormat(config.getTokenFormat());
    cfoauth.setSslSettings(config.getSslCert());
    cfoauth.setTimeout(config.getWebServerTimeout());
    applyProxySettings(cfoauth, config);
    if (!config.isRefreshing()) {
      if (api.equals("1.0")) {
        cfoauth.setRequestToken(config.getToken());
        cfoauth.setRequestTokenSecret(config.getTokenSecret());
        cfoauth.setSignatureMethod(config.getSignMethod());
      } else if (api.equals("2.0")) {
        cfoauth.setUseJwtBearer(config.isUseJwt());
        cfoauth.setUseClientAssertion(config.useClientAssertion());
        if (config.useClientAssertion() || config.isUseJwt()) {
          String passedHash = AssertionFactory.create(config);
          cfoauth.setAssertion(passedHash);
        }
        if (!config.isUseJwt()) {
          cfoauth.setGrantType(StringUtils.defaultIfEmpty(config.getGrantType(), ""));
          if (config.isPkceEnabled()) {
            cfoauth.setCodeVerifier(config.getCodeVerifier());
          }
        }
      }
    }
    copyCustomParams(config, cfoauth);
    String postData = config.getPostData();
    if (!StringUtils.isEmpty(postData)) {
      cfoauth.setPostData(postData);
      cfoauth.setContentType("application/x-www-form-urlencoded");
    }
    try {
      throwDetails = true; 
      if (config.isRefreshing()) {
        cfoauth.refreshAccessToken(config.getAccessTokenUrl());
      } else {
        String proxySendMode = config.getOtherOptions();
        boolean useBasicAuthHeader = false;
        boolean sendAuthViaPostData = true;
        boolean encryptSecret = false;
        if (!StringUtils.isEmpty(proxySendMode)) {
          if (proxySendMode.equals("shouldEncryptSecret"))
            encryptSecret = true; 
          if (proxySendMode.equals("useBasicAuthToGetToken"))
            useBasicAuthHeader = true; 
          if (proxySendMode.equals("sendAuthViaPostData"))
            useBasicAuthHeader = false; 
          if (StringUtils.equalsIgnoreCase(proxySendMode, "notIncludeCredentials"))
            sendAuthViaPostData = false; 
        } 
        cfoauth.setSigningCertificate(config.getSigningCertificate());
        cfoauth.setCertStoreType(config.getJwtCertStoreType());
        cfoauth.setCertStore(!StringUtils.isEmpty(config.getJwtCertStore()) ? config.getJwtCertStore() : "");
        cfoauth.setCertPassword(config.getJwtCertStorePassword());
        cfoauth.setCertSubject(config.getJwtCertSubject());
        cfoauth.fetchAccessToken(config.getAccessTokenUrl(), config.getVerifier(), config.getCallbackUrl(), encryptSecret, useBasicAuthHeader, sendAuthViaPostData, config.getExtraHeaders(), config.getAuthParams(), config.getPostDataParams());
      } 
      throwDetails = false;
      config.setToken(cfoauth.getToken());
      config.setTokenSecret(cfoauth.getTokenSecret());
      if (!isPublic && picoContext != null) { 
        picoContext.setOutput("token", cfoauth.getToken());
        picoContext.setOutput("token_secret", cfoauth.getTokenSecret());
      } 
    } finally {
      storeTokenResponse(config, picoContext, cfoauth, isPublic, throwDetails);
    }
    if (!isPublic && picoContext != null) {
      picoContext.flushOutput();
    }
  }

  private static void storeTokenResponse(OAuthSettings config,
                                         OperationContext picoContext,
                                         OAuthClient cfoauth,
                                         boolean isPublic,
                                         boolean throwDetails) throws ProviderException {
    config.setLastResponseHeaders(cfoauth.getLastResponseHeaders());
    config.setLastResponseStatus(cfoauth.getLastResponseStatus());
    for (int i = 0; i < cfoauth.getParamCount(); i++) {
      String key = cfoauth.getParamName(i).toLowerCase();
      if (key.equals("expires_in")) {
        config.setExpiresIn(StringUtils.toInt(cfoauth.getParamValue(i), -1));
      } else if (key.equals("refresh_token")) {
        config.setRefreshToken(cfoauth.getParamValue(i));
      } 

      if (!key.equals("oauth_token") && !key.equals("oauth_token_secret") && !key.equals("access_token"))
        if (!isPublic && picoContext != null) {
          picoContext.setOutput("param:" + cfoauth.getParamName(i), StringUtils.defaultIfEmpty(cfoauth.getParamValue(i), ""));
        } else {
          config.getReturnedParams().put(cfoauth.getParamName(i), StringUtils.defaultIfEmpty(cfoauth.getParamValue(i), ""));
        }  
    } 
    if (throwDetails && !isPublic && picoContext != null) {
      picoContext.setStatus("ERROR", "");
    }
  }

  public static void authorize(OAuthSettings config,
                               OperationContext picoContext, boolean isPublic, int authorizationMode) throws ProviderException {
    if (authorizationMode == 4) {
      authorizeWithRedirect(config, picoContext, isPublic);
    } else if (authorizationMode == 3 || 
      config.getGrantType().toLowerCase().equals("password")) {
      authorizeWithPassword(config, picoContext, isPublic);
    } else if (authorizationMode == 1) {
      authorizeWithBrowser(config, picoContext, isPublic);
    } else { 
      authorizeWithoutBrowser(config, picoContext, isPublic);
    } 
  }

  private static void applyProxySettings(OAuthClient cfoauth, OAuthSettings config) throws ProviderException {
    cfoauth.setSetting("SSLCert", config.getSslCert());
    cfoauth.setSetting("firewall_server", config.getFirewallServer());
    cfoauth.setSetting("firewall_type", config.getFirewallType());
    cfoauth.setSetting("firewall_user", config.getFirewallUser());
    cfoauth.setSetting("firewall_password", config.getFirewallPassword());
    cfoauth.setSetting("firewall_port", config.getFirewallPort());
    cfoauth.setSetting("proxy_auto", config.getProxyAuto());
    cfoauth.setSetting("proxy_authscheme", config.getProxyAuthScheme());
    cfoauth.setSetting("proxy_ssltype", config.getProxySslType());
    cfoauth.setSetting("proxy_server", config.getProxyServer());
    cfoauth.setSetting("proxy_user", config.getProxyUser());
    cfoauth.setSetting("proxy_password", config.getProxyPassword());
    cfoauth.setSetting("proxy_port", config.getProxyPort());
    cfoauth.setSetting("recordtofile", config.getRecordToFile());
  }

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

  private static void authorizeWithoutBrowser(OAuthSettings config,
                                              OperationContext picoContext, boolean isPublic) throws ProviderException {
    normalizeSamlResponse(config);
    requestAccessToken(config, picoContext, isPublic);
  }

  private static void authorizeWithBrowser(OAuthSettings config,
                                           OperationContext picoContext, boolean isPublic) throws ProviderException {
    boolean bSuccess = true;
    if (StringUtils.isEmpty(config.getVerifier())) {
      bSuccess = runLocalBrowserFlow(config, picoContext);
    } else {
      normalizeSamlResponse(config);
    } 
    if (bSuccess) {
      config.loadCallbackResult(picoContext);
      if (!config.getAuthParams().containsKey("scope") && !StringUtils.isEmpty(config.getScope()) && StringUtils.equalsIgnoreCase(config.getGrantType(), "saml_1")) {
        config.getAuthParams().put("scope", config.getScope());
      }
      if (config.getEventHandler() != null) {
        config.getEventHandler().onEvent(config, OAuthEvent.AUTHORIZATION_GRANT);
      }
      // The implicit flow returns the token directly, so there is no exchange step.
      if (config.getVersion().equals("2.0") && (StringUtils.equalsIgnoreCase(config.getGrantType(), "implicit") || StringUtils.equalsIgnoreCase(config.getGrantType(), "unknown"))) {
        return;
      }
      requestAccessToken(config, picoContext, isPublic);
    } else {
      throwOAuthError(null, null, config.getError(), config.getErrorDescription(), config.getErrorUri());
    } 
  }

  public static boolean runLocalBrowserFlow(OAuthSettings config, OperationContext picoContext) throws ProviderException {
    int timeCounter = 0;
    checkHeadlessEnvironment();
    boolean throwErrorFile = StringUtils.toBoolean(picoContext.getInput("IsCDataOAuth"), false);
    Connection com = (Connection)picoContext.getObject("connection");
    CallbackServer tcpImpl = new CallbackServer(config);
    if (!StringUtils.isEmpty(picoContext.getInput("OEMOAuthSuccess"))) {
      tcpImpl.setSuccessPage(StringUtils.unescape(picoContext.getInput("OEMOAuthSuccess")));
    } else {
      tcpImpl.setSuccessPage(buildStatusPage(config.getSuccessMessage(), throwErrorFile, "You may now close this window.", true));
    } 
    if (!StringUtils.isEmpty(picoContext.getInput("OEMOAuthFailure"))) {
      tcpImpl.setFailurePage(StringUtils.unescape(picoContext.getInput("OEMOAuthFailure")));
    } else {
      tcpImpl.setFailurePage(buildStatusPage(config.getFailureMessage(), throwErrorFile, "Please check your user and connection details and try again.<br>If issues persist, please contact support@provider.example.<br><br>You may now close this window.", false));
    } 
    String auth;
    boolean authorized;
    try {
      String callbackUrl = config.getCallbackUrl();
      boolean usePortForBreakpoint = false;
      int protIndex = 0, portIndex = 0, sepIndex = 0;
      if (StringUtils.isEmpty(callbackUrl)) {
        if (!tcpImpl.isRunning() && StringUtils.isEmpty(picoContext.getInput("__httptestfile"))) {
          tcpImpl.start();
          com.openCallbackListener(tcpImpl.getHost(), tcpImpl.getPort(), tcpImpl.getCertificate(), tcpImpl.getCertificatePassword());
        } 
        callbackUrl = "http://127.0.0.1:" + tcpImpl.getPort() + "/";
      } else {
        // With the relay host, the real local callback is carried in the state parameter.
        if (callbackUrl.equals("https://oauth.provider.example/oauth/")) {
          usePortForBreakpoint = true;
          callbackUrl = decodeState((String)config.getAuthParams().get("state"));
          if (StringUtils.isEmpty(callbackUrl) || !callbackUrl.toLowerCase().startsWith("http://localhost") && !callbackUrl.toLowerCase().startsWith("http://127.0.0.1")) {
            throw ErrorFactory.create("Invalid URL. When using oauth.provider.example, the state parameter must be specified as the actual callback and must be a localhost address.");
          } 
        } 
        if (callbackUrl.startsWith("https://")) {
          tcpImpl.setSslMode(1);
          tcpImpl.enableSsl();
        } 
        protIndex = callbackUrl.indexOf("://");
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
        tcpImpl.setHost(hostname);
        if (portIndex != -1) {
          int port = StringUtils.toInt(callbackUrl.substring(portIndex + 1, (sepIndex == -1) ? callbackUrl.length() : sepIndex), 0);
          if (port != 0) {
            tcpImpl.setPort(port);
          }
          if (!tcpImpl.isRunning() && StringUtils.isEmpty(picoContext.getInput("__httptestfile"))) {
            tcpImpl.start();
            com.openCallbackListener(tcpImpl.getHost(), tcpImpl.getPort(), tcpImpl.getCertificate(), tcpImpl.getCertificatePassword());
          } 
        } else { 
          if (!tcpImpl.isRunning() && StringUtils.isEmpty(picoContext.getInput("__httptestfile"))) {
            tcpImpl.start();
            com.openCallbackListener(tcpImpl.getHost(), tcpImpl.getPort(), tcpImpl.getCertificate(), tcpImpl.getCertificatePassword());
          } 
          // No port given: insert the port the listener was bound to.
          if (sepIndex == -1) {
            callbackUrl = callbackUrl + ":" + tcpImpl.getPort() + "/";
          } else {
            String prefix = callbackUrl.substring(0, sepIndex);
            String postfix = callbackUrl.substring(sepIndex);
            callbackUrl = prefix + ":" + tcpImpl.getPort() + postfix;
          } 
        } 
      } 
      OperationLog logger = (OperationLog)picoContext.getObject("logger");
      if (logger != null) {
        logger.log(3, ErrorCodes.OAUTH, "[OAuth] Listening on: {0}:{1}", tcpImpl.getHost(), "" + tcpImpl.getPort());
      }
      if (!usePortForBreakpoint) {
        config.setCallbackUrl(callbackUrl);
      }
      auth = buildAuthUrl(config, picoContext, true);
      if (config.getHttpClient() != null && !StringUtils.isEmpty(config.getHttpClient().getTestFile()) || 
        !StringUtils.isEmpty(picoContext.getInput("__httptestfile"))) {
        WebClient ep = null;
        try {
          ep = config.getHttpClient();
          if (ep == null) {
            ep = new WebClient(picoContext.getSettings(), ConnectionSettings.getSslOptions(picoContext), ConnectionSettings.getProxyOptions(picoContext));
            ep.setTestFile(picoContext.getInput("__httptestfile"));
          }
          ep.setLogger(logger);
          String authCode = SimulatedBrowser.authorize(ep, auth, tcpImpl.getHost(), tcpImpl.getPort());
          config.setVerifier(authCode);
        } finally {
          if (tcpImpl.isRunning()) {
            tcpImpl.stop();
            com.setCallbackListener((CallbackListener)null);
          } 
        } 
        return true;
      } 
      java.net.URI outURL = null;
      try {
        outURL = new java.net.URI(auth);
      } catch (Exception ex) {
        if (tcpImpl.isRunning()) {
          tcpImpl.stop();
          com.setCallbackListener((CallbackListener)null);
        } 
        throw ErrorFactory.create("Invalid URL. URL: {0}", auth);
      } 
      if (outURL == null || (!StringUtils.equalsIgnoreCase(outURL.getScheme(), "http") && !StringUtils.equalsIgnoreCase(outURL.getScheme(), "https"))) {
        if (tcpImpl.isRunning()) {
          tcpImpl.stop();
          com.setCallbackListener((CallbackListener)null);
        } 
        throw ErrorFactory.create("Invalid URL. URL: {0}", auth);
      } 
      openBrowserForAuth(config, auth, logger);
      if (!tcpImpl.isRunning()) {
        throw ErrorFactory.create("The verifier property must be set before calling this method.");
      }
      // Wait for the browser redirect until the timeout passes.
      Date requestTime = StringUtils.addSeconds(StringUtils.now(), config.getWebServerTimeout());
      boolean timeInWindow = false;
      while (tcpImpl.isWaiting() && !timeInWindow) {
        tcpImpl.processEvents();
        if (StringUtils.compareDates(StringUtils.now(), requestTime) == 1) {
          timeInWindow = true;
        }
      } 
      tcpImpl.stop();
      com.setCallbackListener((CallbackListener)null);
      authorized = tcpImpl.isSuccess();
      if (timeInWindow)
        throw ErrorUtils.toException(ErrorFactory.builder("Timeout. Please try again.")
                .code(327681)
                .build()); 
    } finally {
      if (tcpImpl.isRunning()) {
        tcpImpl.stop();
        com.setCallbackListener((CallbackListener)null);
      } 
    } 
    String genHttpTestFile = picoContext.getInput("__genhttptestfile");
    String genHttpTestFileDir = picoContext.getInput("__genhttptestfilestreamdir");
    TestRecorder tc = null;
    if (config.getHttpClient() != null && config.getHttpClient().getTestRecorder() != null) {
      tc = config.getHttpClient().getTestRecorder();
    } else if (!StringUtils.isEmpty(genHttpTestFile)) {
      tc = TestRecorder.create(genHttpTestFile, genHttpTestFileDir, picoContext.getInput("__genhttptestfileparams"));
    } 
    if (tc != null) {
      CallbackRecording.record(tc, auth, config.getVerifier(), tcpImpl.getHost(), tcpImpl.getPort());
    }
    return authorized;
  }

  private static void normalizeSamlResponse(OAuthSettings config) { 
    String assertion = config.getVerifier();
    if (StringUtils.isEmpty(assertion)) {
      return;
    }
    if (!config.getCallbackUrl().equals("https://oauth.provider.example/oauth/"))
      return; 
    try {
      String strictAssertion = StringUtils.decode(assertion);
      char[] arrayOfChar = strictAssertion.toCharArray();
      // Keep the original value unless the decoded form is printable ASCII.
      for (char c : arrayOfChar) {
        if (c < ' ' || c > '~') {
          return;
        }
      } 
      boolean isSaml = (StringUtils.equalsIgnoreCase(config.getGrantType(), "saml_1") || StringUtils.equalsIgnoreCase(config.getGrantType(), "saml_2"));
      if (isSaml && strictAssertion.contains("<")) {
        strictAssertion = assertion;
      }
      config.setVerifier(strictAssertion);
    } catch (Exception ex) {}
  }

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

  private static String decodeState(String state) {
    try {
      state = StringUtils.decode(state);
    } catch (Exception ex) {}
    return state;
  }

  private static void openBrowserForAuth(OAuthSettings config, String auth, OperationLog logger) throws ProviderException { 
    String command = "";
    if (!StringUtils.isEmpty(config.getLaunchBrowserCmd())) {
      command = config.getLaunchBrowserCmd();
    } else {
      command = getBrowserCommand();
    } 
    if (!StringUtils.isEmpty(command)) {
      launchBrowser(command, auth, logger);
    }
    ArrayList<String> delimiters = new ArrayList<String>();
    if (config.getHttpClient() != null) {
      delimiters = config.getHttpClient().getScrubKeys();
    }
    if (logger != null) {
      LogScrubber scu = new LogScrubber();
      scu.setKeys(delimiters);
      logger.log(3, ErrorCodes.OAUTH, "[OAuth] Browser URL: {0}", scu.scrub(auth, "key_value"));
    } 
  }

  private static void authorizeWithRedirect(OAuthSettings config,
                                            OperationContext picoContext, boolean isPublic) throws ProviderException {
    if (StringUtils.isEmpty(config.getAuthorizeUrl()) && StringUtils.isEmpty(config.getAccessTokenUrl())) {
      throw ErrorFactory.create("No authorization URL specified.");
    }
    if (!StringUtils.isEmpty(config.getAuthorizeUrl()) && isPublic) {
      Connection com = (Connection)picoContext.getObject("connection");
      if (com != null && !StringUtils.isEmpty(com.getValue("HTTPTestFile"))) {
        com.getProperties().set("_TO_REDIRECT", "true");
      } else {
        OperationLog logger = (OperationLog)picoContext.getObject("logger");
        openBrowserForAuth(config, config.getAuthorizeUrl(), logger);
      } 
    } 
    requestAccessToken(config, picoContext, true);
  }

  private static void authorizeWithPassword(OAuthSettings config,
                                            OperationContext picoContext, boolean isPublic) throws ProviderException {
    if (StringUtils.isEmpty(config.getUser()) || StringUtils.isEmpty(config.getPassword())) {
      throw ErrorUtils.toException(ErrorFactory.builder("The User and Password are required for the Password grant type.")
              .code(327683)
              .build());
    }
    OAuthClient cfoauth = null;
    if (config.getHttpClient() != null) {
      cfoauth = new OAuthClient(config.getHttpClient());
    } else {
      cfoauth = new OAuthClient(picoContext);
    }
    cfoauth.setVersion("2.0");
    cfoauth.setSslSettings(config.getSslCert());
    applyProxySettings(cfoauth, config);
    String proxySendMode = config.getOtherOptions();
    boolean useBasicAuthHeader = false;
    if (!StringUtils.isEmpty(proxySendMode) && 
      proxySendMode.equals("useBasicAuthToGetToken")) {
      useBasicAuthHeader = true;
    }
    cfoauth.setClientId(config.getClientId());
    cfoauth.setClientSecret(config.getClientSecret());
    try {
      cfoauth.fetchPasswordToken(config.getAccessTokenUrl(), config.getUser(), config.getPassword(), config.getScope(), config.getAuthParams(), useBasicAuthHeader);
    } finally {
      config.setLastResponseHeaders(cfoauth.getLastResponseHeaders());
      config.setLastResponseStatus(cfoauth.getLastResponseStatus());
    } 
    Hashtable<String,String> mapped = new Hashtable<String,String>();
    for (Object param : cfoauth.getReturnedParams()) {
      mapped.put(((OAuthParam)param).getName(), ((OAuthParam)param).getValue());
    }
    config.setReturnedParams(mapped);
    config.setToken(cfoauth.getToken());
    config.setTokenSecret(cfoauth.getTokenSecret());
    if (mapped.containsKey("expires_in")) {
      config.setExpiresIn(StringUtils.toInt((String)mapped
              .get("expires_in"), -1));
    }
    if (mapped.containsKey("refresh_token")) {
      config.setRefreshToken((String)mapped.get("refresh_token"));
    }
  }

  private static String getBrowserCommand() {
    String os = StringUtils.getPlatform();
    if ("Windows".equals(os))
      return "cmd.exe /C start"; 
    if ("Mac".equals(os))
      return "open"; 
    return "xdg-open";
  }

  private static void launchBrowser(String launchString, String auth, OperationLog logger) throws ProviderException {
    String os = "win";
    os = StringUtils.getSystemProperty("os.name", "").toLowerCase();
    try {
      String scrubbedLaunchString = launchString;
      // cmd.exe treats these characters as operators, so each is escaped with '^'.
      if (os.indexOf("win") >= 0) {
        auth = auth.replaceAll("([\\^&|<>()%!\"])", "^$1");
      }
      launchString += " " + auth;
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

  private static void copyCustomParams(OAuthSettings config, OAuthClient cfoauth) throws ProviderException {
    Hashtable<String,String> customParams = config.getAuthParams();
    if (customParams != null && customParams.size() > 0) {
      Enumeration<String> customNames = customParams.keys();
      while (customNames.hasMoreElements()) {
        String name = customNames.nextElement();
        cfoauth.addParam(name, customParams.get(name));
      } 
    } 
  }

  private static String buildStatusPage(String headerText, boolean throwErrorFile, String subtitle, boolean success) {
    StringBuffer FileOut = new StringBuffer();
    int currentYear = SystemClock.getInstance().getYear();
    FileOut.append("<html>\n");
    FileOut.append("<head>\n");
    FileOut.append("  <meta charset='UTF-8'>\n");
    FileOut.append("  <title>OAuth status</title>\n");
    FileOut.append("  <link rel='stylesheet' href='https://fonts.googleapis.com/css2?family=DM+Sans:wght@400;500;600&display=swap'>\n");
    FileOut.append("  <style>\n");
    FileOut.append("    * { box-sizing: border-box; }\n");
    FileOut.append("    html, body { margin: 0; padding: 0; height: 100%; }\n");
    FileOut.append("    body {\n");
    FileOut.append("      background-color: #F7F6F3;\n");
    FileOut.append("      font-family: 'DM Sans', Helvetica, Arial, sans-serif;\n");
    FileOut.append("      display: flex;\n");
    FileOut.append("      flex-direction: column;\n");
    FileOut.append("      min-height: 100vh;\n");
    FileOut.append("    }\n");
    FileOut.append("    .oauth-container {\n");
    FileOut.append("      flex: 1;\n");
    FileOut.append("      display: flex;\n");
    FileOut.append("      align-items: center;\n");
    FileOut.append("      justify-content: center;\n");
    FileOut.append("      padding: 24px;\n");
    FileOut.append("    }\n");
    FileOut.append("    .oauth-card {\n");
    FileOut.append("      background-color: #FFFFFF;\n");
    FileOut.append("      border-radius: 5px;\n");
    FileOut.append("      box-shadow: 0 4px 24px rgba(21, 21, 28, 0.08);\n");
    FileOut.append("      padding: 48px 40px;\n");
    FileOut.append("      max-width: 475px;\n");
    FileOut.append("      width: 100%;\n");
    FileOut.append("      text-align: center;\n");
    FileOut.append("    }\n");
    FileOut.append("    .oauth-wordmark { margin-bottom: 32px; }\n");
    FileOut.append("    .oauth-icon { margin-bottom: 24px; }\n");
    FileOut.append("    .oauth-title {\n");
    FileOut.append("      margin: 0;\n");
    FileOut.append("      font-weight: 600;\n");
    FileOut.append("      font-size: 24.5px;\n");
    FileOut.append("      line-height: 100%;\n");
    FileOut.append("      letter-spacing: 0;\n");
    FileOut.append("      color: #15151C;\n");
    FileOut.append("    }\n");
    FileOut.append("    .oauth-subtitle {\n");
    FileOut.append("      margin: 16px 0 0;\n");
    FileOut.append("      font-weight: 400;\n");
    FileOut.append("      font-size: 14px;\n");
    FileOut.append("      line-height: 150%;\n");
    FileOut.append("      letter-spacing: 0;\n");
    FileOut.append("      color: #6E6E72;\n");
    FileOut.append("    }\n");
    FileOut.append("    .oauth-footer {\n");
    FileOut.append("      border-top: 1px solid #E5E4E1;\n");
    FileOut.append("      padding: 16px 24px;\n");
    FileOut.append("      font-weight: 500;\n");
    FileOut.append("      font-size: 14px;\n");
    FileOut.append("      line-height: 150%;\n");
    FileOut.append("      letter-spacing: 0;\n");
    FileOut.append("      color: #6E6E72;\n");
    FileOut.append("    }\n");
    FileOut.append("  </style>\n");
    FileOut.append("</head>\n");
    FileOut.append("<body>\n");
    FileOut.append("  <div class='oauth-container'>\n");
    FileOut.append("    <div class='oauth-card'>\n");
    FileOut.append("      <div class='oauth-wordmark'>\n");
    FileOut.append("        <svg width=\"147\" height=\"28\" viewBox=\"0 0 147 28\" fill=\"none\" xmlns=\"http://www.w3.org/2000/svg\">\n");
    FileOut.append("          <path d=\"M48.6248 0.0463257C56.3715 0.0463257 62.6463 6.30828 62.6463 14.0228C62.6463 21.7373 56.3642 27.9992 48.6248 27.9992H33.2551V0.0463257H48.6248ZM39.3411 22.7138H48.624C53.2341 22.7138 56.976 18.6221 56.976 14.0236C56.976 9.42506 53.2373 5.31882 48.624 5.31882H39.3411V22.7138Z\" fill=\"#15151C\"/>\n");
    FileOut.append("          <path d=\"M94.987 27.9992H88.4331L86.6862 22.7129H70.9227L69.1986 27.9992H62.6447L72.4247 0.0463257H85.1183L94.987 27.9992ZM72.6623 17.4275H84.9345L80.9387 5.31801H76.5979L72.6623 17.4275Z\" fill=\"#15151C\"/>\n");
    FileOut.append("          <path d=\"M146.455 27.9992H139.901L138.154 22.7129H122.391L120.667 27.9992H114.113L123.893 0.0463257H136.587L146.455 27.9992ZM124.131 17.4275H136.403L132.407 5.31801H128.066L124.13 17.4275H124.131Z\" fill=\"#15151C\"/>\n");
    FileOut.append("          <path d=\"M118.045 5.31791H107.646V27.9529H101.47V5.31791H91.0715V0H118.044V5.31791H118.045Z\" fill=\"#15151C\"/>\n");
    FileOut.append("          <path d=\"M13.6033 5.3188H28.0577V0.0325165H0V28H28.0577V22.7137H13.6033C8.78327 22.7137 4.87779 18.8192 4.87779 14.0163C4.87779 9.21336 8.78409 5.3188 13.6033 5.3188Z\" fill=\"#15151C\"/>\n");
    FileOut.append("        </svg>\n");
    FileOut.append("      </div>\n");
    if (success) {
      FileOut.append("      <div class='oauth-icon'>\n");
      FileOut.append("        <svg width=\"88\" height=\"88\" viewBox=\"0 0 88 88\" fill=\"none\" xmlns=\"http://www.w3.org/2000/svg\">\n");
      FileOut.append("          <path d=\"M44 88C19.7656 88 0 68.2344 0 44C0 19.7656 19.7656 0 44 0C68.2344 0 88 19.7656 88 44C88 68.2344 68.2344 88 44 88ZM44 2.75C21.1406 2.75 2.75 21.1406 2.75 44C2.75 66.8594 21.1406 85.25 44 85.25C66.8594 85.25 85.25 66.8594 85.25 44C85.25 21.1406 66.8594 2.75 44 2.75ZM63.7656 28.0156L62.9062 29.2188L39.7031 61.3594L38.6719 62.5625L24.2344 48.125L26.125 46.2344L38.3281 58.4375L60.6719 27.5L61.5312 26.4688L63.7656 28.0156Z\" fill=\"#002660\"/>\n");
      FileOut.append("        </svg>\n");
      FileOut.append("      </div>\n");
    } else {
      FileOut.append("      <div class='oauth-icon'>\n");
      FileOut.append("        <svg width=\"88\" height=\"88\" viewBox=\"0 0 88 88\" fill=\"none\" xmlns=\"http://www.w3.org/2000/svg\">\n");
      FileOut.append("          <path d=\"M44 88C19.7656 88 0 68.2344 0 44C0 19.7656 19.7656 0 44 0C68.2344 0 88 19.7656 88 44C88 68.2344 68.2344 88 44 88ZM44 2.75C21.1406 2.75 2.75 21.1406 2.75 44C2.75 66.8594 21.1406 85.25 44 85.25C66.8594 85.25 85.25 66.8594 85.25 44C85.25 21.1406 66.8594 2.75 44 2.75ZM46.0625 65.3125H41.9375V61.1875H46.0625V65.3125ZM45.375 55H42.625L41.25 22H46.75L45.375 55Z\" fill=\"#002660\"/>\n");
      FileOut.append("        </svg>\n");
      FileOut.append("      </div>\n");
    } 
    FileOut.append("      <p class='oauth-title'>" + headerText + "</p>\n");
    FileOut.append("      <p class='oauth-subtitle'>" + subtitle + "</p>\n");
    FileOut.append("    </div>\n");
    FileOut.append("  </div>\n");
    if (throwErrorFile) {
      FileOut.append("  <div class='oauth-footer'>&copy; " + currentYear + " Provider Labs. All rights reserved.</div>\n");
    }
    FileOut.append("</body>\n");
    FileOut.append("</html>\n");
    return FileOut.toString();
  }

  private static void checkHeadlessEnvironment() throws ProviderException {
    if ("Unix".equals(StringUtils.getPlatform())) {
      String envDisplay = System.getenv("XDG_CURRENT_DESKTOP");
      if (StringUtils.isEmpty(envDisplay)) {
        throw ErrorUtils.toException(ErrorFactory.builder("Unable to launch a browser to complete the OAuth process. Please see documentation for using Headless OAuth.")
                .code(196612)
                .build());
      }
    }
  }
}
