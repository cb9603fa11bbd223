package IxviNo;

/*
 * One configuration request given to a component's config(String):
 * "Name" reads a setting, "Name=Value" writes it. "Name[x]" adds an index, or for
 * servers the id of the session the setting applies to.
 */
class RequestParameter {
    private final String name;
    private final String qualifier;
    private final String value;

    RequestParameter(String request) {
        int eq = request.indexOf('=');
        String key = eq < 0 ? request : request.substring(0, eq);
        value = eq < 0 ? null : request.substring(eq + 1);
        int open = key.indexOf('[');
        if (open >= 0 && key.endsWith("]")) {
            qualifier = key.substring(open + 1, key.length() - 1).trim();
            key = key.substring(0, open);
        } else {
            qualifier = null;
        }
        name = key.trim();
    }

    boolean is(String settingName) {
        return name.equalsIgnoreCase(settingName);
    }

    boolean isGet() {
        return value == null;
    }

    String getName() {
        return name;
    }

    String getRawValue() {
        return value;
    }

    String getValue() {
        return value == null ? null : value.trim();
    }

    boolean getBoolean() {
        return "true".equalsIgnoreCase(getValue()) || "1".equals(getValue());
    }

    boolean getBooleanValue() {
        return getBoolean();
    }

    int getIntValue() {
        return Integer.parseInt(getValue());
    }

    int getIndex() {
        return qualifier == null ? 0 : Integer.parseInt(qualifier);
    }

    String getSessionId() {
        return qualifier;
    }
}
