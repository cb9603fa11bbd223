package IxviNo;

import java.util.Map;
import java.util.TreeMap;

/*
 * A set of named text properties, such as a connection's; names match without regard to case.
 */
public class PropertySet {
    private final Map<String, String> values = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);

    public String get(String name) {
        return values.get(name);
    }

    public void set(String name, String value) {
        values.put(name, value);
    }

    // Length of the property's value, 0 when it is unset.
    public int getLength(String name) {
        String value = get(name);
        return value == null ? 0 : value.length();
    }

    // The names of the properties set, as they were first written.
    public java.util.Set<String> getNames() {
        return values.keySet();
    }
}
