package IxviNo;

/*
 * A connection's settings: its properties, read as typed values.
 */
public class ConnectionSettings {
    private final PropertySet properties;

    public ConnectionSettings(PropertySet properties) {
        this.properties = properties;
    }

    public PropertySet getProperties() {
        return properties;
    }

    // The property as a number, or defaultValue when it is unset or not a number.
    public int getInt(String name, int defaultValue) {
        return StringUtils.toInt(properties.get(name), defaultValue);
    }

    /**
     * Keys are case-insensitive, so getObject("X") finds what setObject("x") stored.
     */
    private final java.util.Map<String, Object> objects = new java.util.TreeMap<>(String.CASE_INSENSITIVE_ORDER);

    // The property as written, null when it is unset.
    public String getValue(String name) {
        return properties.get(name);
    }

    // How many indexed values Name[0], Name[1], ... are set.
    public int getCount(String name) {
        int count = 0;
        // Counting stops at the first gap: with Name[0] and Name[2] set, the count is 1.
        while (properties.get(name + "[" + count + "]") != null) {
            count++;
        }
        return count;
    }

    public String getIndexedValue(String name, int index) {
        return properties.get(name + "[" + index + "]");
    }

    // An object kept with the settings by name (such as "caseSensitiveOAuthParams").
    public Object getObject(String name) {
        return objects.get(name);
    }

    public void setObject(String name, Object value) {
        objects.put(name, value);
    }

    // The server certificate the connection trusts for HTTPS (SSLServerCert, "*" any), null for the default trust.
    public static String getSslOptions(OperationContext context) {
        ConnectionSettings settings = context.getSettings();
        // A context without settings gives null, the same as an unset SSLServerCert.
        return settings == null ? null : settings.getValue("SSLServerCert");
    }

    // The proxy the connection's requests go through (ProxyServer, ProxyPort), null for the system's choice.
    public static java.net.Proxy getProxyOptions(OperationContext context) {
        ConnectionSettings settings = context.getSettings();
        // An empty ProxyServer counts as unset, whatever ProxyPort holds.
        if (settings == null || StringUtils.isEmpty(settings.getValue("ProxyServer"))) {
            return null;
        }
        // The proxy is always of HTTP type; a ProxyPort that is unset or not a number gives port
        // 80.
        return new java.net.Proxy(java.net.Proxy.Type.HTTP, new java.net.InetSocketAddress(settings.getValue("ProxyServer"),
                settings.getInt("ProxyPort", 80)));
    }
}
