package IxviNo;

/**
 * Represents firewall settings.
 */
public class FirewallSettings extends BaseConfig {

	private boolean connected = false;
	private String authorization = "";
	private String host = "";
	private String password = "";
	private int port = 0;
	private int type = 0;
	private String user = "";
	private boolean autoDetect = false;

	private String workstation = "";
	private String domain = "";
	private boolean preemptiveAuth = true;

	/**
	 * Authentication string for firewall proxy.
	 */
	public String getAuthorization() {
		return authorization;
	}

	/**
	 * Name of the firewall host.
	 */
	public String getHost() {
		return host;
	}

	/**
	 * Password for authenticating with the firewall.
	 */
	public String getPassword() {
		return password;
	}

	/**
	 * The TCP port for the firewall Host.
	 */
	public int getPort() {
		return port;
	}

	/**
	 * The type of firewall.
	 */
	public int getType() {
		return type;
	}

	/**
	 * Username to authenticate with the firewall.
	 */
	public String getUser() {
		return user;
	}

	/**
	 * Is there an active connection
	 */
	public boolean isConnected() {
		return connected;
	}

	/**
	 * Attempt to auto-detect firewall settings
	 */
	public boolean isAutoDetect() {
		return autoDetect;
	}

	/**
	 * Attempt to detect system proxy settings
	 */
	public boolean isUseSystemProxy() {
		return useSystemProxy;
	}

	/**
	 * The workstation name of the machine the connection is initialized from.
	 */
	public String getWorkstation() {
		return workstation;
	}

	/**
	 * The NT domain of which the user is a member of.
	 */
	public String getDomain() {
		return domain;
	}

	public void setAuthorization(String authorization) throws ProtocolException {
		// Every connection-related setter refuses changes while connected. Null is stored as "",
		// so equals and encodeAuthorization never meet null.
		if (this.connected)
			throw new ProtocolException(211, "Cannot change Firewall Authorization while connected.");

		this.authorization = (authorization != null ? authorization : "");
	}

	public void setHost(String host) {
		if (this.connected)
			throw new ProtocolException(211, "Cannot change Firewall Host while connected.");

		this.host = (host != null ? host : "");
	}

	public void setPassword(String password) {
		if (this.connected)
			throw new ProtocolException(211, "Cannot change Firewall Password while connected.");

		this.password = (password != null ? password : "");
		// Changing user or password rebuilds authorization, replacing any value given to
		// setAuthorization.
		this.encodeAuthorization();
	}

	public void setPort(int port) {
		if (this.connected)
			throw new ProtocolException(211, "Cannot change Firewall Port while connected.");

		this.port = port;
	}

	public void setType(int type) {
		if (this.connected)
			throw new ProtocolException(211, "Cannot change Firewall Type while connected.");

		this.type = type;

		// A default is chosen only while the port is still 0 and the type is nonzero: 80 for type
		// 1, 1080 otherwise. A port set earlier is kept, and later type changes leave an assigned
		// port alone.
		if (this.port == 0 && (type != 0)) {
/** Choose a default port, based on the firewall Type */
switch (type) {
				case 1:
					this.port = 80;
					break;
				default:
					this.port = 1080;
					break;
			}
		}
	}

	public void setUser(String user) {
		if (this.connected)
			throw new ProtocolException(211, "Cannot change Firewall User while connected.");

		this.user = (user != null ? user : "");
		this.encodeAuthorization();
	}

	/**
	 * Attempt to auto-detect firewall settings
	 */
	public void setAutoDetect(boolean autoDetect) {
		// The feature check runs before the connected check, so an unsupported platform fails
		// first.
		if (autoDetect && !PlatformUtils.isFeatureSupported(Features.FIREWALL_AUTODETECT)) {
			throw new ProtocolException(702,
					"Automatic firewall detection functionality is not available in android.");
		}
		if (this.connected)
			throw new ProtocolException(211, "Cannot change Firewall AutoDetect while connected.");

		this.autoDetect = autoDetect;
	}

	/**
	 * The workstation name of the machine the connection is initialized from.
	 */
	public void setWorkstation(String value) {
		// Unlike the other setters, this is allowed while connected and stores null as given.
		this.workstation = value;
	}

	/**
	 * The NT domain of which the user is a member of.
	 */
	public void setDomain(String value) {
		this.domain = value;
	}

	private void encodeAuthorization() {
		// Both empty gives an empty authorization. Otherwise "user:password" is Base64-encoded.
		if (this.user.length() == 0 && this.password.length() == 0) {
			this.authorization = "";
		} else {
			AuthEncoder encoder = new AuthEncoder(null, new Object());
			encoder.setFormat(AuthEncoder.FORMAT_BASE64);
			encoder.setMaxLineLength(0xFFFF);
			encoder.setInput(PlatformUtils.toBytes(this.user + ":" + this.password));
			// An encoding failure is ignored and whatever output exists is still used.
			try {
				encoder.run(AuthEncoder.ACTION_ENCODE);
			} catch (ProtocolException e) {}
			this.authorization = StringUtils.toText(encoder.getOutput());
		}
	}

	/**
	 * Whether to include an authorization header preemptively.
	 */
	public boolean isPreemptiveAuth() {
		return this.preemptiveAuth;
	}

	/**
	 * Set the preemptive authorization flag
	 * @param preemptiveAuth
	 */
	public void setPreemptiveAuth(boolean preemptiveAuth) {
		this.preemptiveAuth = preemptiveAuth;
	}

	/**
	 * Used to signify a current connection has been established
	 * @param connected
	 */
	public void setConnected(boolean connected) {
		this.connected = connected;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (!(obj instanceof FirewallSettings))
			return false;
		FirewallSettings fs = (FirewallSettings) obj;
		// The connected flag and useSystemProxy take no part in equality.
		return authorization.equals(fs.authorization) && host.equals(fs.host)
				&& password.equals(fs.password) && user.equals(fs.user)
				&& workstation.equals(fs.workstation) && domain.equals(fs.domain)
				&& autoDetect == fs.autoDetect && port == fs.port && type == fs.type
				&& preemptiveAuth == fs.preemptiveAuth;
	}

	private boolean useSystemProxy = false;
}
