package IxviNo;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Vector;

/**
 * One response record: named fields, each with one or more values.
 */
public class RecordSet {
	private final Map<String, Vector<String>> fields = new LinkedHashMap<String, Vector<String>>();

	/**
	 * Adds a value to the field specified.
	 */
	public void add(String name, String value) {
		fields.computeIfAbsent(name, k -> new Vector<String>()).add(value);
	}

	/**
	 * Returns the names of the fields starting with the prefix specified (all names when it is null).
	 */
	public Vector getNames(String prefix, boolean ignoreCase) {
		Vector<String> names = new Vector<String>();
		for (String name : fields.keySet()) {
			if (prefix == null || name.regionMatches(ignoreCase, 0, prefix, 0, prefix.length())) names.add(name);
		}
		return names;
	}

	/**
	 * Returns the values of the field specified, or null if there is no such field.
	 */
	public Vector getValues(String name, boolean ignoreCase) {
		for (Map.Entry<String, Vector<String>> e : fields.entrySet()) {
			if (ignoreCase ? e.getKey().equalsIgnoreCase(name) : e.getKey().equals(name)) return e.getValue();
		}
		return null;
	}
}
