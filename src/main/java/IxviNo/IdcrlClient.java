/*
 * Exchanges a security token for a cookie by sending one authorized request over the inherited
 * session. Callers set and read values by name through config. The SPOnlineCookie entry runs
 * requestSpOnlineCookie, which sends a request to the app URN joined with an endpoint path and
 * returns the first cookie received. Each attempt, whether or not it succeeds, appends a text copy
 * of the request and the response to buffers that RawRequest and RawResponse return. The listener
 * callbacks do nothing.
 */
package IxviNo;

import java.util.Vector;

/** Requests the SharePoint Online cookie with an IDCRL security token. */
public class IdcrlClient extends BaseSession implements SessionListener { 

    private int protocolVersion = 5;
    private String appUrn = "";
    private String clientVersion = "";
    private String userName = "";
    private String password = "";
    private String tenantId = "";
    private String serviceUrl = "";
    private String appliedPolicy = "";
    private String soapAction = "";
    private int audienceIndex;
    private Vector audienceValues;
    private  AudienceList audienceList = new AudienceList();
    private String wsAddress = "";    
    private String wsTrust = "";
    private String wsPolicy = "";
    private String userRealm = "";      
    private String securityPrefix = "";
    private String securityToken = "";
    private ProtocolHandler protocolHandler;
    private ConnectionInfo connectionInfo;
    private boolean decryptAssertion;
    private String ssoDomain;
    /**
     * These two buffers stay null until the first cookie request records into them, and config
     * returns an empty string while they are null.
     */
    private StringBuffer rawRequest;
    private StringBuffer rawResponse;
    private String claimNameUri = "http://schemas.xmlsoap.org/ws/2005/05/identity/claims/name";    
    private String assertionXPath = "/Assertion";
    private String encryptedAssertionXPath = "/EncryptedAssertion";
    
    /**
     * config can read these four values but cannot set them, and requestSpOnlineCookie substitutes
     * a default when the type or the endpoint is empty.
     */
    private String idcrlType = ""; 
    private String idcrlEndpoint = "";
    private String idcrlRootDomain = "";
    private String idcrlPolicy = ""; 

  
    /** Create a IdcrlClient */
    public IdcrlClient(Object parent, Object options) {
        super(parent, options);
        protocolHandler = new ProtocolHandler(this, options);
        protocolHandler.setEmbedded(true);      
        // The parent must be a ConnectionInfo, or this cast throws ClassCastException.
        connectionInfo = (ConnectionInfo)parent; 
        audienceValues = new Vector();
        audienceIndex = 0;                 
        setManaged(true);
    }
    
    public String getAppUrn() {
        return appUrn;
    }

    public String getUserRealm() {
        return userRealm;
    }

    public void setUserRealm(String userRealm) {
        this.userRealm = userRealm;
    }
    
    @Override
    protected String config(RequestParameter rp) 
            throws ServiceException {
        
        // Each matched name either returns its current value or stores the new one and falls
        // through to return an empty string. For the entries that can only be read, a set is
        // accepted and silently ignored.
        if (rp.is("DecryptAssertion")) {
            if (rp.isGet()) {
                return decryptAssertion + "";
            } else {
                decryptAssertion = rp.getBooleanValue();
            }
        } else if (rp.is("RawRequest")) {
            if (rp.isGet()) {
                return rawRequest == null ? "" : rawRequest.toString();
            } 
        } else if (rp.is("RawResponse")) {
            if (rp.isGet()) {
                return rawResponse == null ? "" : rawResponse.toString();
            } 
        } else if (rp.is("UserRealm")) {
            if (rp.isGet()) {
                return getUserRealm() + "";
            } else {
                setUserRealm(rp.getValue());
            }
        } else if (rp.is("SSODomain")) {
            if (rp.isGet()) {
                // Unlike the other getters, this one does not append an empty string, so it
                // returns null until SSODomain has been set.
                return ssoDomain;
            } else {
                ssoDomain = rp.getValue();
            }
        } else if (rp.is("IDCRL_Type")) {
             if (rp.isGet()) {
                return idcrlType + "";
            }
        } else if (rp.is("IDCRL_EndPoint")) {
             if (rp.isGet()) {
                return idcrlEndpoint + "";
            }
        } else if (rp.is("IDCRL_RootDomain")) {
             if (rp.isGet()) {
                return idcrlRootDomain + "";
            }
        } else if (rp.is("IDCRL_Policy")) {
             if (rp.isGet()) {
                return idcrlPolicy + "";
            }
        } else if (rp.is("SPOnlineCookie")) { 
             // A get or a set on this name sends the request and returns the cookie text.
             return requestSpOnlineCookie();
        } else if (rp.is("AssertionXPath")) {
            if (rp.isGet()) {
                return assertionXPath;
            } else {
                assertionXPath = rp.getValue();
            }
        } else if (rp.is("EncryptedAssertionXPath")) {
            if (rp.isGet()) {
                return encryptedAssertionXPath;
            } else {
                encryptedAssertionXPath = rp.getValue();
            }
        } else if (rp.is("AssertionAudienceCount") && rp.isGet()) {
            return audienceList.count() + "";
        } else if (rp.is("AssertionAudienceValue") && rp.isGet()) {
            return audienceList.get(rp.getIndex());
        } else if (rp.is("AppUrn") && !rp.isGet()) {
            appUrn = rp.getValue();
        } else if (rp.is("SecurityToken") && !rp.isGet()) {
            // The token is stored from the raw value, while the other setters use getValue.
            securityToken = rp.getRawValue();
        } else return super.config(rp);
        return "";
    }    
    
    
    /** Sets the user name of the protocol handler. */
    public void setUserName(String v) {
        // The name goes to the protocol handler and is not stored in this object.
        protocolHandler.setUserName(v);
    }
    /** Not supported. */
    public void setPassword(String v) {
        throw new ServiceException(-1, "not supported.");
    }
    /** Not supported. */
    public void setTenantId(String v) {
        throw new ServiceException(-1, "not supported.");
    }
    /** Not supported. */
    public void setServiceUrl(String v) {
        throw new ServiceException(-1, "not supported.");
    }

    /** Not supported. */
    public void setSoapAction(String v) {
        throw new ServiceException(-1, "not supported.");
    }

    
    /** returns the security token */
    public String getSecurityToken() {
        return securityToken;
    }

    /** Requests the SharePoint Online cookie */
    private String requestSpOnlineCookie() {
        String cookies = "";
        String address = getAppUrn();
        // The URN is checked before any session state is changed, so a missing URN throws code 602
        // and leaves the earlier request settings unchanged.
        if (StringUtils.isEmpty(address)) {
            throw new ServiceException(602, "Application URN must be set.");
        }
        String endPoint = idcrlEndpoint;
        if (StringUtils.isEmpty(endPoint)) {
            endPoint = "/_vti_bin/idcrl.svc/";
        }
        String ticket = getSecurityToken();
        // A token wrapped in an XML element keeps only the text between the first '>' and the last
        // "</". For example, "<wsse:BinarySecurityToken Id=\"t\">abc</wsse:BinarySecurityToken>"
        // becomes "abc". Any other token is sent exactly as stored.
        if (ticket.startsWith("<wsse:BinarySecurityToken")) {
            ticket = ticket.substring(ticket.indexOf('>') + 1, ticket.lastIndexOf("</"));
        }
        // The request has an empty body, request method code 1 and a UTF-8 charset.
        setPostData(emptyBytes);
        setRequestMethod(1);
        setCharset("utf-8");
        String authenticationType = this.idcrlType;
        if (StringUtils.isEmpty(authenticationType)) {
            authenticationType = "BPOSIDCRL";
        }
        // With no type configured, the header value is "BPOSIDCRL " followed by the token, for
        // example "BPOSIDCRL abc".
        setAuthorization(authenticationType + " " + ticket);
        // Clearing the extra headers keeps headers set by an earlier use of the session out of
        // this request.
        setOtherHeaders("");
        try {
            // The endpoint is appended without adding a separator, so a URN that ends in a slash
            // produces a double slash before the default path.
            sendRequest(address + endPoint );
            // Only the first cookie is returned. When the response sets no cookie, the result is
            // an empty string.
            if (getCookieCount() > 0) {
                cookies = getCookie(0).toString();
            }            
        } finally { 
           recordRawRequest();
           recordRawResponse();
         }
        
        return cookies;
    }
    
    
    /**
     * Appends the body first, then the request headers, then a separator line. Entries build up
     * across requests because nothing here clears the buffer.
     */
    private void recordRawRequest() {
        if (rawRequest == null) {
            rawRequest = new StringBuffer();
        }

        byte[] body = postData;
        if (body == null) {
            body = emptyBytes;
        }

        rawRequest.append(StringUtils.toText(body));
        rawRequest.append(StringUtils.toText(requestHeaders.toByteArray()));
        rawRequest.append("\r\n====================\r\n");
    }

    /**
     * Each entry holds the status line, the headers, the body and a separator, with CRLF between
     * the parts.
     */
    private void recordRawResponse() {
        if (rawResponse == null) {
            rawResponse = new StringBuffer();
        }

        rawResponse.append(getStatusLine());
        rawResponse.append("\r\n");
        rawResponse.append(getResponseHeaders());
        rawResponse.append("\r\n");
        rawResponse.append(StringUtils.toText(getResponseBody()));
        rawResponse.append("\r\n====================\r\n");
    }

    /**
     * These callbacks ignore every event, so nothing is logged or handled through the listener.
     */
    @Override
    public void onStarted(String s) {}

    @Override
    public void onLog(String s) {}

    @Override
    public void onHeader(String name, String value, String s2, boolean b) {}

    @Override
    public void onRedirect(String location) {}

    @Override
    public void onSetCookies(String s, String[] cookies) {}

    @Override
    public void onError(String message) {}

    @Override
    public void onStatus(String status) {}

    @Override
    public void onEnd(String s) {}

    @Override
    public void onCookie(String name, String value) {}
    @Override
    public void onResponseHeader(String name, String value, String s2, boolean b) {}
    @Override
    public void onTransfer(String s, String s1) {}

    
}
