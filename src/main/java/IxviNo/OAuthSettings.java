/*
 * Holds everything an OAuth authorization needs: endpoint URLs, client credentials, token and
 * verifier values, signing and JWT options, firewall and proxy settings, and parameter tables for
 * the request, the post body, the URL and the JWT header and claims. fromConfigWithParams fills a
 * new instance from named connection values, most of them passing through setters that turn null
 * into an empty string or a default. It ends by keeping the config so the setting-based getters
 * can read values it does not copy. After a callback, setReturnedParams stores what came back,
 * loadCallbackResult moves the code and any access token into verifier and token, and the error
 * getters read the same table.
 */
package IxviNo;

import java.util.Hashtable;

public class OAuthSettings {
	/**
	 * URL and credential fields start empty rather than null, and their setters keep it that way.
	 */
	private String accessTokenUrl = "";
	private String requestTokenUrl = "";
	private String authorizeUrl = "";
	private String verifier = "";
    private String verifierParamName = "";
	/**
	 * 1.0 is both the initial value and what setVersion(null) restores; getVerifierParamName picks
	 * its default name from it.
	 */
	private String version = "1.0";
    private String user = "";
    private String password = "";
	private String scope = "";
	private String clientId = "";
	private String clientSecret =  "";
	private String callbackUrl = "";
	private String token = "";
	private String tokenSecret = "";
    private String signMethodName = null;
    private boolean useJwt = false;
    private boolean jwtCertStoreEnabled = false;
    private boolean nativeBrowserLaunch = true;
    private boolean builtInApp = false;
	private String jwtIssuer = "";
    private String jwtSubject = "";
    private String jwtAudience = "";
    private String jwtScope = "";
    /**
     * Holds an index as returned by StringUtils.parseCertStoreType, not the type name.
     */
    private int jwtCertStoreType = 0;
    private String jwtCertStore = "";
	private String jwtCertStorePassword = "";
	private String jwtCertSubject = "";
    private String jwtSignatureKey = "";
    private String jwtSignatureAlgorithm = "";
    /**
     * Same value as the fallback fromConfigWithParams passes for jwt_validity_time.
     */
    private int jwtValidityTime = 3600;
    /**
     * 0 means no expiry is known; setExpiresIn either keeps it at 0 or stores the clock's now plus
     * the given seconds.
     */
    private long tokenExpiry = 0;

    /**
     * Codes assigned by setSignMethod: 0 HMAC-SHA1 (also the initial value), 1 RSA-SHA1, 2
     * PLAINTEXT, 3 HMAC-SHA256.
     */
    private int signMethod = 0;
    private String logFile = "";
    private int logVerbosity = 1;
    private boolean logAllRequests = false;
    private String grantType = "";
    private String postData = "";
    /**
     * These tables are never left null: setters replace null with a new empty Hashtable, and
     * getters hand out the live table, so a caller's put changes these settings directly.
     */
    private Hashtable authParams = new Hashtable();
    private Hashtable customParams = new Hashtable();
    private Hashtable postDataParams = new Hashtable();
	private Hashtable extraClaimParams = new Hashtable();
    private Hashtable extraHeaderParams = new Hashtable();
    private Hashtable urlParams= new Hashtable();
    private String oauthState = "";
    /**
     * Default texts returned by getSuccessMessage and getFailureMessage.
     */
    private String successMessage = "OAuth Authorization Successful!";
    private String failureMessage = "OAuth Authorization Failed!";
	private String otherOptions = "";
	private String refreshToken = "";
	private String logFileName = "";
	private String verbosity = "";
	/**
	 * Starts at -1; setCertIndex stores any value without checks.
	 */
	private int certIndex = -1;
	private ConnectionSettings settings;
    private String oauthServiceName;
    private String tokenEndpointPath;
    private String authorizePath;
    private String requestPath;
    private String launchBrowserCmd = "";
    private boolean hideRequestFromLogFile = false;
    private String responseBody = "";
    private String authParamPrefix = "";
    private String authParamSuffix = "";
    /**
     * Same value as the fallback fromConfigWithParams passes for webservertimeout.
     */
    private int webServerTimeout = 120;
	private boolean useLocalServer = true;
	private boolean isExternal = false;
	private String sslCert = "";
	private String firewallServer = "";
	private String firewallType = "";
	private String firewallUser = "";
	private String firewallPassword = "";
	private String firewallPort = "";
	private String proxyAuto = "";
	private String proxyAuthScheme = "";
	private String proxySslType = "";
	private String proxyServer = "";
	private String proxyUser = "";
	private String proxyPassword = "";
	private String proxyPort = "";
	private String recordToFile = "";
	private boolean refreshing = false;
	/**
	 * Starts true, matching the fallback fromConfigWithParams passes for include_callback_url.
	 */
	private boolean includeCallbackUrl = true;
	private String assertionType = "assertion";
	private AuthConfiguration authConfig;
	private SessionStore sessionStore;

	private String extraFieldOne = "";
	private String extraFieldTwo = "";
	private String extraFieldThree = "";

	public String getResponseBody() {
		return responseBody;
	}

	 public String getAccessTokenUrl()
     {
         return accessTokenUrl;
     }

     public void setAccessTokenUrl(String value)
     {
         // Null becomes an empty string so the getter never returns null; the other String setters
         // that check for null follow the same rule.
         if (value == null)
         {
        	 value = "";
         }
         accessTokenUrl = value;
     }

     public String getRequestTokenUrl()
     {
         return requestTokenUrl;
     }
     public void setRequestTokenUrl(String value)
     {
         if (value == null)
         {
             value = "";
         }
         requestTokenUrl = value;
     }

     public String getAuthorizeUrl()
     {
         return authorizeUrl;
     }

     public void setAuthorizeUrl(String value)
     {
         if (value == null)
         {
             value = "";
         }
         authorizeUrl = value;
     }

     public String getVerifier()
     {
         return verifier;
     }

     public void setVerifier(String value)
     {
         if (value == null)
         {
             value = "";
         }
         verifier = value;
     }

     /**
      * An explicitly set name wins. Otherwise the name depends on the version: exactly 1.0 gives
      * oauth_verifier, and anything else, for example 2.0 or 1.0a, gives code.
      */
     public String getVerifierParamName() {
        if (!verifierParamName.equals("")) {
            return verifierParamName;
        }
        else {
            if (version.equals("1.0")) {
                return "oauth_verifier";
            }
            return "code";
        }
     }

     public String getVersion()
     {
         return version;
     }

     public void setVersion(String value)
     {
         // Unlike the other setters, null restores the 1.0 default instead of an empty string.
         if (value == null)
         {
             value = "1.0";
         }
         version = value;
     }

     public void setUser(String value)
     {
         if (value == null)
         {
           value = "";
         }
         user = value;
     }

     public String getUser()
     {
         return user;
     }

     public void setPassword(String value)
     {
         if (value == null)
         {
           value = "";
         }
        password = value;
     }

     public String getPassword()
     {
         return password;
     }

     public void setScope(String value)
     {
        if (value == null)
        {
             value = "";
        }
        scope = value;
	 }

	 public String getScope()
     {
         return scope;
     }

     public void setClientId(String value)
     {
         if (value == null)
         {
             value = "";
         }
         clientId = value;
     }

     public String getClientId()
     {
         return clientId;
     }

     public void setClientSecret(String value)
     {
         if (value == null)
         {
             value = "";
         }
         clientSecret = value;
     }

     public String getClientSecret()
     {
         return clientSecret;
     }

     public String getLaunchBrowserCmd() {
         return launchBrowserCmd;
     }

     public void setLaunchBrowserCmd(String value)
     {
         if (value == null)
         {
             value = "";
         }
         launchBrowserCmd = value;
     }

     public String getCallbackUrl()
     {
         return callbackUrl;
     }

     public void setCallbackUrl(String value)
     {
         if (value == null)
         {
             value = "";
         }
         callbackUrl = value;
     }

	/**
	 * Reads callback_url and state from the connection properties, each through defaultIfEmpty
	 * with an empty fallback. It then decides which value becomes the callback URL and which goes
	 * into authParams under the key state.
	 */
	public void applyCallbackParams(PropertySet connectionProps) throws ProviderException {
		String callbackUrl = StringUtils.defaultIfEmpty(connectionProps.get("callback_url"), "");
		String state = StringUtils.defaultIfEmpty(connectionProps.get("state"), "");
		// For the one app value checked here, any other callback URL is moved into the state
		// parameter and the callback is pinned to the fixed provider URL. If the callback already
		// equals that URL, the else branch runs and the state property is used instead.
		if (StringUtils.isEqual(connectionProps.get("CDataApp"), "CloudHub") && !StringUtils.isEqual(callbackUrl, "https://oauth.provider.example/oauth/")) {
			// An empty callback puts nothing into state, so any state already in authParams stays.
			if (!StringUtils.isEmpty(callbackUrl)) {
				authParams.put("state", callbackUrl);
			}
			// Example: with the checked app value and callback_url set to a local listener URL,
			// authParams gets state set to that URL, and the callback becomes the fixed one.
			setCallbackUrl("https://oauth.provider.example/oauth/");
		} else {
			// callback_url is used as given, even when empty; a non-empty state property is added
			// to authParams.
			setCallbackUrl(callbackUrl);
			if (!StringUtils.isEmpty(state)) {
				authParams.put("state", state);
			}
		}
	}

     public String getToken()
     {
         return token;
     }

     public void setToken(String value)
     {
         if (value == null)
         {
             value = "";
         }
         token = value;
     }

     public String getTokenSecret()
     {
         return tokenSecret;
     }

     public void setTokenSecret(String value)
     {
         if (value == null)
         {
             value = "";
         }
         tokenSecret = value;
     }

     public int getSignMethod()
     {
         return signMethod;
     }

     /**
      * Matching ignores case, so hmac-sha256 sets 3. Null, empty or unrecognised names leave
      * signMethod as it was, without error.
      */
     public void setSignMethod(String value)
     {
         if (value == null)
         {
             value = "";
         }

         if (!StringUtils.isEmpty(value))
         {
             String valueUpper = value.toUpperCase();
             if (valueUpper.equals("HMAC-SHA1"))
                 signMethod = 0;
             else if (valueUpper.equals("HMAC-SHA256"))
                 signMethod = 3;
             else if (valueUpper.equals("RSA-SHA1"))
                 signMethod = 1;
             else if (valueUpper.equals("PLAINTEXT"))
                 signMethod = 2;
         }
     }

     public boolean isLogAllRequests()
     {
         return logAllRequests;
     }

     public String getLogFile()
     {
         return logFile;
     }

     public void setLogFile(String value)
     {
         logFile = value;
     }

     public int getLogVerbosity()
     {
         return logVerbosity;
     }

     public String getGrantType()
     {
         return grantType;
     }

     public void setGrantType(String value)
     {
         if (value == null)
         {
             value = "";
         }
         grantType = value;
     }

     public String getPostData()
     {
         return postData;
     }

     public void setPostData(String value)
     {
         if (value == null)
         {
             value = "";
         }
         postData = value;
     }

	public void setAuthParamPrefix(String value) {
		if (value == null) {
			value = "";
		}
		authParamPrefix = value;
	}

	public void setAuthParamSuffix(String value) {
		if (value == null) {
			value = "";
		}
		authParamSuffix = value;
	}

     public Hashtable getAuthParams()
     {
         return authParams;
     }

     public void setAuthParams(Hashtable value)
     {
         if (value == null)
         {
             value = new Hashtable();
         }
         authParams = value;
     }

	/**
	 * Returns the live table, which starts empty.
	 */
	public Hashtable getCustomParams() {
		return customParams;
	}

     public Hashtable getPostDataParams()
     {
         return postDataParams;
     }

     public void setPostDataParams(Hashtable value)
     {
         if (value == null)
         {
             value = new Hashtable();
         }
         postDataParams = value;
     }

	public String getAssertionType() {
		return this.assertionType;
	}

	public boolean isRefreshing() {
		return this.refreshing;
	}

	public void setIncludeCallbackUrl(boolean value) {
		includeCallbackUrl = value;
	}

	public boolean isIncludeCallbackUrl() {
		return includeCallbackUrl;
	}

	public Hashtable getUrlParams()
    {
        return urlParams;
    }

    public void setUrlParams(Hashtable value)
    {
        if (value == null)
        {
            value = new Hashtable();
        }
        urlParams = value;
    }

    public boolean isUseJwt() { return useJwt; }

    public void setUseJwt(boolean useJwt) { this.useJwt = useJwt; }

    public String getJwtIssuer() { return jwtIssuer; }

	public void setJwtIssuer(String value)
     {
         if (value == null)
         {
             value = "";
         }
		 jwtIssuer = value;
     }

    public String getJwtSubject()
    {
        return jwtSubject;
    }

    public void setJwtSubject(String value)
    {
        if (value == null)
        {
            value = "";
        }
		jwtSubject = value;
    }

    public Hashtable getExtraClaimParams() { return extraClaimParams; }

    public void setExtraClaimParams(Hashtable value)
    {
        if (value == null)
        {
            value = new Hashtable();
        }
		extraClaimParams = value;
    }

    public Hashtable getExtraHeaderParams() { return extraHeaderParams; }

    public void setExtraHeaderParams(Hashtable value)
    {
        if (value == null)
        {
            value = new Hashtable();
        }
        extraHeaderParams = value;
    }

	public boolean isJwtCertStoreEnabled()
    {
        return jwtCertStoreEnabled;
    }

    public void setJwtCertStoreEnabled(boolean jwtCertStoreEnabled)
    {
        this.jwtCertStoreEnabled = jwtCertStoreEnabled;
    }

    public String getJwtAudience()
    {
        return jwtAudience;
    }

    public void setJwtAudience(String value)
    {
        if (value == null)
        {
            value = "";
        }
        jwtAudience = value;
    }

    public String getJwtScope()
    {
        return jwtScope;
    }

    public void setJwtScope(String value)
    {
        if (value == null)
        {
            value = "";
        }
        jwtScope = value;
    }

    public String getJwtSignatureAlgorithm()
    {
        return jwtSignatureAlgorithm;
    }

    /**
     * Stored uppercased, with RSA-SHA256 mapped to RS256: rsa-sha256 gives RS256, rs512 gives
     * RS512, and null gives an empty string.
     */
    public void setJwtSignatureAlgorithm(String value)
    {
        if (value == null)
            value = "";

        String valueUpper = value.toUpperCase();
        if (valueUpper.equals("RSA-SHA256"))
            jwtSignatureAlgorithm = "RS256";
        else
            jwtSignatureAlgorithm = valueUpper;
    }

    public String getJwtSignatureKey()
    {
        return jwtSignatureKey;
    }

    public void setJwtSignatureKey(String value)
    {
        if (value == null)
            value = "";
        jwtSignatureKey = value;
    }

    public int getJwtValidityTime()
    {
        return jwtValidityTime;
    }

    public void setJwtValidityTime(int value)
    {
        jwtValidityTime = value;
    }

	public long getTokenExpiry()
	{
		return tokenExpiry;
	}

	public String getJwtCertStore()
    {
        return jwtCertStore;
    }

    public void setJwtCertStore(String value)
    {
        if (value == null)
            value = "";
        jwtCertStore = value;
    }

    public int getJwtCertStoreType()
    {
        return jwtCertStoreType;
    }

    /**
     * Stores the index without checking it; setJwtCertStoreType is the validating path.
     */
    public void setJwtCertStoreTypeIndex(int value)
    {
        jwtCertStoreType = value;
    }

    /**
     * Parses the name to an index, where -1 means unrecognised. Null keeps the current index. An
     * unrecognised name throws ProviderException with the value in its message, which also aborts
     * fromConfigWithParams.
     */
    public void setJwtCertStoreType(String value) throws ProviderException {
        int index = StringUtils.parseCertStoreType(value);
         if (value == null)
         {
            return;
         }
         if (index != -1)
         {
             setJwtCertStoreTypeIndex(index);
         }
         else
         {
             throw ErrorFactory.create("The OAuthJWTCertType value '{0}' is invalid.", value);
         }
    }

    public String getJwtCertStorePassword()
    {
        return jwtCertStorePassword;
    }
    public void setJwtCertStorePassword(String value)
    {
        if (value == null)
        {
            value = "";
        }
        jwtCertStorePassword = value;
    }

    public String getJwtCertSubject()
    {
        return jwtCertSubject;
    }

    public void setJwtCertSubject(String value)
    {
        if (value == null)
        {
            value = "";
        }
        jwtCertSubject = value;
    }

    public String getSuccessMessage() {
    	return successMessage;
    }

    public String getFailureMessage() {
    	return failureMessage;
    }

	public String getOtherOptions()
	{
		return otherOptions;
	}

	/**
	 * The String setters from here through setRecordToFile store their argument as given,
	 * including null.
	 */
	public void setOtherOptions(String otherOptions)
	{
		this.otherOptions = otherOptions;
	}

	public String getRefreshToken()
	{
		return refreshToken;
	}

	public void setRefreshToken(String refreshToken)
	{
		this.refreshToken = refreshToken;
	}

	public int getCertIndex() { return certIndex; }

    public void setCertIndex(int value) { certIndex = value; }

    public String getLogFileName()
	{
		return logFileName;
	}

	public void setLogFileName(String logFileName)
	{
		this.logFileName = logFileName;
	}

	public String getVerbosity()
	{
		return verbosity;
	}

	public void setVerbosity(String verbosity)
	{
		this.verbosity = verbosity;
	}

    /**
     * Boxed on the way out; the field itself is a primitive.
     */
    public Boolean isHideRequestFromLogFile()
	{
		return hideRequestFromLogFile;
	}

	/**
	 * The argument is unboxed into a primitive field, so a null argument throws
	 * NullPointerException.
	 */
	public void setHideRequestFromLogFile(Boolean hideRequestFromLogFile)
	{
		this.hideRequestFromLogFile = hideRequestFromLogFile;
	}

    public int getWebServerTimeout()
    {
        return webServerTimeout;
    }

	public void setWebServerTimeout(int webServerTimeout)
	{
		this.webServerTimeout = webServerTimeout;
	}

	public String getSslCert()
	{
		return sslCert;
	}

	public void setSslCert(String sslCert)
	{
		this.sslCert = sslCert;
	}

	public String getFirewallServer()
	{
		return this.firewallServer;
	}

	public void setFirewallServer(String firewallServer)
	{
		this.firewallServer = firewallServer;
	}

	public String getFirewallType()
	{
		return this.firewallType;
	}

	public void setFirewallType(String firewallType)
	{
		this.firewallType = firewallType;
	}

	public String getFirewallUser()
	{
		return this.firewallUser;
	}

	public void setFirewallUser(String firewallUser)
	{
		this.firewallUser = firewallUser;
	}

	public String getFirewallPassword()
	{
		return this.firewallPassword;
	}

	public void setFirewallPassword(String firewallPassword)
	{
		this.firewallPassword = firewallPassword;
	}

	public String getFirewallPort()
	{
		return this.firewallPort;
	}

	public void setFirewallPort(String firewallPort)
	{
		this.firewallPort = firewallPort;
	}

	public String getProxyAuto()
	{
		return this.proxyAuto;
	}

	public void setProxyAuto(String proxyAuto)
	{
		this.proxyAuto = proxyAuto;
	}

	public String getProxyAuthScheme()
	{
		return this.proxyAuthScheme;
	}

	public void setProxyAuthScheme(String proxyAuthScheme)
	{
		this.proxyAuthScheme = proxyAuthScheme;
	}

	public String getProxySslType()
	{
		return this.proxySslType;
	}

	public void setProxySslType(String proxySslType)
	{
		this.proxySslType = proxySslType;
	}

	public String getProxyServer()
	{
		return this.proxyServer;
	}

	public void setProxyServer(String proxyServer)
	{
		this.proxyServer = proxyServer;
	}

	public String getProxyUser()
	{
		return this.proxyUser;
	}

	public void setProxyUser(String proxyUser)
	{
		this.proxyUser = proxyUser;
	}

	public String getProxyPassword()
	{
		return this.proxyPassword;
	}

	public void setProxyPassword(String proxyPassword)
	{
		this.proxyPassword = proxyPassword;
	}

	public String getProxyPort()
	{
		return this.proxyPort;
	}

	public void setProxyPort(String proxyPort)
	{
		this.proxyPort = proxyPort;
	}

	public String getRecordToFile()
	{
		return recordToFile;
	}

	public void setRecordToFile(String recordToFile)
	{
		this.recordToFile = recordToFile;
	}

	public AuthConfiguration getAuthConfig() {
		return this.authConfig;
	}

	public boolean isUseLocalServer() {
		return this.useLocalServer;
	}

	/**
	 * Collects the properties matching param:* as the authorization parameters and builds the
	 * settings from them.
	 */
	public static OAuthSettings fromConfig(ConnectionSettings config) throws ProviderException {
		Hashtable authParams = StringUtils.collectMatching(config.getProperties(), "param:*");
		return fromConfigWithParams(config, authParams);
	}

	/**
	 * Builds a new instance by reading each value by name from config and passing it through its
	 * setter; the call order matters where noted below.
	 */
	public static OAuthSettings fromConfigWithParams(ConnectionSettings config, Hashtable authParams) throws ProviderException {
    	OAuthSettings oauthConfig = new OAuthSettings();

		// For names missing from config, the null-checking setters store empty strings, and
		// setVersion stores 1.0.
		oauthConfig.setAccessTokenUrl(config.getValue("access_token_url"));
		oauthConfig.setVerifier(config.getValue("verifier"));
		oauthConfig.setVersion(config.getValue("version"));
		oauthConfig.setUser(config.getValue("user"));
		oauthConfig.setPassword(config.getValue("password"));
		oauthConfig.setScope(config.getValue("scope"));
		oauthConfig.setClientId(config.getValue("client_id"));
		oauthConfig.setClientSecret(config.getValue("client_secret"));
		oauthConfig.setLaunchBrowserCmd(config.getValue("launch_browser_cmd"));
		// Passes true as the toBoolean fallback, while the other flags read here fall back to
		// false.
		oauthConfig.setIncludeCallbackUrl(StringUtils.toBoolean(config.getValue("include_callback_url"), true));

		oauthConfig.setToken(config.getValue("token"));
		oauthConfig.setTokenSecret(config.getValue("token_secret"));
		// An unrecognised sign_method leaves the initial HMAC-SHA1 code 0.
		oauthConfig.setSignMethod(config.getValue("sign_method"));
		oauthConfig.setGrantType(config.getValue("grant_type"));
		oauthConfig.setPostData(config.getValue("post_data"));

		// The table is stored, not copied, so later changes here, such as the state added by
		// applyCallbackParams, also show in the caller's table.
		oauthConfig.setAuthParams(authParams);
		oauthConfig.setPostDataParams(StringUtils.collectMatching(config.getProperties(), "postdataparam:*"));
		oauthConfig.setUrlParams(StringUtils.collectMatching(config.getProperties(), "urlparam:*"));
		// Must follow setAuthParams: the state it may add goes into the authParams table, and
		// setting the table afterwards would drop it.
		oauthConfig.applyCallbackParams(config.getProperties());

		oauthConfig.setAuthorizeUrl(config.getValue("authorize_url"));
		oauthConfig.setRequestTokenUrl(config.getValue("request_token_url"));
		oauthConfig.setOtherOptions(config.getValue("other_options"));
		oauthConfig.setRefreshToken(config.getValue("refresh_token"));
		// logfile and verbosity go to logFileName and verbosity; the separate logFile and
		// logVerbosity fields are not touched here.
		oauthConfig.setLogFileName(config.getValue("logfile"));
		oauthConfig.setVerbosity(config.getValue("verbosity"));
		oauthConfig.setHideRequestFromLogFile(StringUtils.toBoolean(config.getValue("hiderequestfromlogfile"), false));

		oauthConfig.setUseJwt(StringUtils.toBoolean(config.getValue("oauth_use_jwt"), false));

		oauthConfig.setJwtIssuer(config.getValue("jwt_issuer"));
		oauthConfig.setJwtSubject(config.getValue("jwt_subject"));
        oauthConfig.setJwtAudience((config.getValue("jwt_audience")));
        oauthConfig.setJwtScope((config.getValue("jwt_scope")));
        oauthConfig.setJwtSignatureAlgorithm(config.getValue("jwt_signature_algorithm"));
        oauthConfig.setJwtSignatureKey((config.getValue("jwt_signature_key")));
        // Throws ProviderException for an unrecognised store type, so no settings object is
        // returned.
        oauthConfig.setJwtCertStoreType((config.getValue("jwt_cert_store_type")));
        oauthConfig.setJwtCertStore(config.getValue("jwt_cert_store"));
        oauthConfig.setJwtCertStoreEnabled(StringUtils.toBoolean(config.getValue("oauth_use_jwt_cert_store"), false));
        oauthConfig.setJwtCertStorePassword(config.getValue("jwt_cert_store_password"));
        oauthConfig.setJwtCertSubject((config.getValue("jwt_cert_subject")));
        // The fallback equals the field's initial value, as does 120 for webservertimeout below.
        oauthConfig.setJwtValidityTime(StringUtils.toInt(config.getValue("jwt_validity_time"), 3600));

        oauthConfig.setWebServerTimeout(StringUtils.toInt(config.getValue("webservertimeout"),  120));

		Hashtable extraHeaderParams = new Hashtable();
		// Pairs the i-th jwt_extraHeaderParams name with the i-th jwt_extraHeaderParamsValue,
		// taking the count from the names. Hashtable rejects null keys and values, so every index
		// needs both, and a repeated name keeps its last value. Example: names kid and typ with
		// values k1 and JWT give {kid=k1, typ=JWT}.
		for(int i=0; i < config.getCount("jwt_extraHeaderParams"); i++){
			extraHeaderParams.put(config.getIndexedValue("jwt_extraHeaderParams", i), config.getIndexedValue("jwt_extraHeaderParamsValue", i));
		}
        oauthConfig.setExtraHeaderParams(extraHeaderParams);
		Hashtable extraClaimParams = new Hashtable();
		// Built the same way from the claim name and value lists.
		for(int i=0; i < config.getCount("jwt_extraClaimParams"); i++){
			extraClaimParams.put(config.getIndexedValue("jwt_extraClaimParams", i), config.getIndexedValue("jwt_extraClaimParamsValue", i));
		}
        oauthConfig.setExtraClaimParams(extraClaimParams);

		oauthConfig.setExternal(StringUtils.toBoolean(config.getValue("is_external"), false));

		oauthConfig.setSslCert(config.getValue("SSLCert"));
		oauthConfig.setFirewallServer(config.getValue("firewall_server"));
		oauthConfig.setFirewallType(config.getValue("firewall_type"));
		oauthConfig.setFirewallUser(config.getValue("firewall_user"));
		oauthConfig.setFirewallPassword(config.getValue("firewall_password"));
		oauthConfig.setFirewallPort(config.getValue("firewall_port"));
		oauthConfig.setProxyAuto(config.getValue("proxy_auto"));
		oauthConfig.setProxyAuthScheme(config.getValue("proxy_authscheme"));
		oauthConfig.setProxySslType(config.getValue("proxy_ssltype"));
		oauthConfig.setProxyServer(config.getValue("proxy_server"));
		oauthConfig.setProxyUser(config.getValue("proxy_user"));
		oauthConfig.setProxyPassword(config.getValue("proxy_password"));
		oauthConfig.setProxyPort(config.getValue("proxy_port"));
		oauthConfig.setRecordToFile(config.getValue("recordtofile"));
		oauthConfig.setBuiltInApp(StringUtils.toBoolean(config.getValue("iscdataapp"), false));

		// Kept last so the setting-based getters, such as getAuthScheme, can read names this
		// method does not copy; before this call they return empty strings.
		oauthConfig.setSettings(config);

		return oauthConfig;
    }

    public String getOauthServiceName() {
        return oauthServiceName;
    }

    public String getTokenEndpointPath() {
        return tokenEndpointPath;
    }

	public String getAuthorizePath() {
    	return authorizePath;
	}

    public String getRequestPath() {
        return requestPath;
    }

	public ConnectionSettings getSettings() { return settings; }

	public void setSettings(ConnectionSettings settings) { this.settings = settings; }

    public boolean isNativeBrowserLaunch() { return nativeBrowserLaunch; }

    public SessionStore getSessionStore() { return sessionStore; }

	public boolean isBuiltInApp() {
    	return this.builtInApp;
	}

	public void setBuiltInApp(boolean value) {
    	this.builtInApp = value;
	}

	/**
	 * The three extra fields turn null into empty strings, like the URL setters and unlike the
	 * proxy setters above.
	 */
	public void setExtraFieldOne(String extraFieldOne) {
		if (extraFieldOne == null) {
			extraFieldOne = "";
		}
		this.extraFieldOne = extraFieldOne;
	}

	public String getExtraFieldOne() {
		return this.extraFieldOne;
	}

	public void setExtraFieldTwo(String extraFieldTwo) {
		if (extraFieldTwo == null) {
			extraFieldTwo = "";
		}
		this.extraFieldTwo = extraFieldTwo;
	}

	public String getExtraFieldTwo() {
		return this.extraFieldTwo;
	}

	public void setExtraFieldThree(String extraFieldThree) {
		if (extraFieldThree == null) {
			extraFieldThree = "";
		}
		this.extraFieldThree = extraFieldThree;
	}

	public String getExtraFieldThree() {
		return this.extraFieldThree;
	}

	/**
	 * Replaces authParams wholesale: a table stored as the object caseSensitiveOAuthParams is used
	 * as is; otherwise the param:* properties are collected as in fromConfig. Any state that
	 * applyCallbackParams put into the previous table is lost unless the new one holds it.
	 */
	public void loadParams(ConnectionSettings config) throws ProviderException {
		// An object of another type under that name fails the cast with ClassCastException.
		Hashtable authParams = (Hashtable)config.getObject("caseSensitiveOAuthParams");
		if(authParams != null) {
			setAuthParams(authParams);
		} else {
			authParams = StringUtils.collectMatching(config.getProperties(), "param:*");
			setAuthParams(authParams);
		}
	}

	public void setExternal(boolean value) {
		isExternal = value;
	}

	public boolean isExternal() {
		return isExternal;
	}

	// What OAuthFlow works with besides the settings above: the PKCE verifier, what the callback
	// and the token endpoint returned, the HTTP client and the event handler.
	private String codeVerifier = "";
	/**
	 * Parameters the callback returned; setReturnedParams replaces the table as a whole and never
	 * leaves it null.
	 */
	private Hashtable<String, String> returnedParams = new Hashtable<String, String>();
	private String lastResponseHeaders = "";
	private int lastResponseStatus = 0;
	private WebClient httpClient;
	private OAuthEventHandler eventHandler;

	// A setting fromConfig does not copy, read from the connection config it kept.
	private String setting(String name) {
		// Looked up in the kept config on every call, not stored in a field; before setSettings,
		// every getter built on it yields an empty string.
		return settings == null ? "" : StringUtils.defaultIfEmpty(settings.getValue(name), "");
	}

	public String getAuthCallbackUrl() { return setting("auth_callback_url"); }

	public String getAuthHeaderPrefix() { return setting("auth_header_prefix"); }

	public String getAuthScheme() { return setting("auth_scheme"); }

	public String getTokenFormat() { return setting("token_format"); }

	public String getCustomHeaders() { return setting("custom_headers"); }

	public String getExtraHeaders() { return setting("extra_headers"); }

	public String getSigningCertificate() { return setting("signing_certificate"); }

	/**
	 * Flags read through setting() are false unless the config holds a value toBoolean treats as
	 * true.
	 */
	public boolean isPkceEnabled() { return StringUtils.toBoolean(setting("pkce"), false); }

	public boolean useClientAssertion() { return StringUtils.toBoolean(setting("use_client_assertion"), false); }

	public boolean isAws() { return StringUtils.toBoolean(setting("is_aws"), false); }

	public boolean keepStateParam() { return StringUtils.toBoolean(setting("keep_state_param"), false); }

	public void setRefreshing(boolean value) { refreshing = value; }

	public String getCodeVerifier() { return codeVerifier; }

	public void setCodeVerifier(String value) { codeVerifier = value == null ? "" : value; }

	public WebClient getHttpClient() { return httpClient; }

	public OAuthEventHandler getEventHandler() { return eventHandler; }

	public Hashtable<String, String> getReturnedParams() { return returnedParams; }

	/**
	 * Null becomes a new empty table, so the error getters and loadCallbackResult can always call
	 * get.
	 */
	public void setReturnedParams(Hashtable<String, String> value) {
		returnedParams = value == null ? new Hashtable<String, String>() : value;
	}

	// The error the callback returned, if any.
	public String getError() { return StringUtils.defaultIfEmpty(returnedParams.get("error"), ""); }

	public String getErrorDescription() { return StringUtils.defaultIfEmpty(returnedParams.get("error_description"), ""); }

	public String getErrorUri() { return StringUtils.defaultIfEmpty(returnedParams.get("error_uri"), ""); }

	public void setLastResponseHeaders(String value) { lastResponseHeaders = value; }

	public void setLastResponseStatus(int value) { lastResponseStatus = value; }

	// The token expires this many seconds from now; below 0 when the server did not say.
	public void setExpiresIn(int seconds) {
		// A negative count stores 0, the unset marker; otherwise the expiry is the clock's now()
		// plus seconds, so now 1000 and 3600 seconds give 4600.
		tokenExpiry = seconds < 0 ? 0 : SystemClock.getInstance().now() + seconds;
	}

	// Takes the code the callback returned (oauth_verifier for 1.0), else the one given as input,
	// and the token an implicit grant returns directly.
	public void loadCallbackResult(OperationContext context) {
		// The lookup key follows getVerifierParamName, for example code for version 2.0. A
		// returned code overrides any verifier already set. The context input is used only when
		// neither exists, and a null input still leaves an empty verifier through setVerifier.
		String code = returnedParams.get(getVerifierParamName());
		if (!StringUtils.isEmpty(code)) {
			setVerifier(code);
		} else if (StringUtils.isEmpty(verifier)) {
			setVerifier(context.getInput("verifier"));
		}
		// Checked by key, so a callback without access_token keeps the current token.
		if (returnedParams.containsKey("access_token")) {
			setToken(returnedParams.get("access_token"));
		}
	}
}
