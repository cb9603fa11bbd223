package IxviNo;

/**
 * Helpers for response records.
 */
class RecordUtils {
	/**
	 * Reads a field name of the form [kind:]label. Names of the engine's own "rsb:" attributes
	 * and empty names are not fields: null is returned for them.
	 */
	static FieldInfo findField(String name) {
		if (name == null || name.isEmpty() || name.toLowerCase().startsWith("rsb:")) return null;
		int colon = name.indexOf(':');
		if (colon < 0) return new FieldInfo(null, name);
		return new FieldInfo(name.substring(0, colon), name.substring(colon + 1));
	}

	/**
	 * Puts the escape character before each of the special characters, and before itself.
	 */
	static String escape(String value, char[] special, char escapeChar) {
		StringBuilder sb = new StringBuilder();
		for (char c : value.toCharArray()) {
			if (c == escapeChar || new String(special).indexOf(c) >= 0) sb.append(escapeChar);
			sb.append(c);
		}
		return sb.toString();
	}

	/**
	 * Reads an integer, or 0 if the text is not one.
	 */
	static int toInt(String s) {
		try {
			return Integer.parseInt(s.trim());
		} catch (NumberFormatException e) {
			return 0;
		}
	}
}
