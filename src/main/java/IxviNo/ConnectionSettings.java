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
        return StringUtils2.toInt(properties.get(name), defaultValue);
    }
}
