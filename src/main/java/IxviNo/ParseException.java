package IxviNo;

import java.util.LinkedHashMap;
import java.util.Map;

/*
 * The description of an error: its message, numeric code and named details. Built with
 * ParseException.Builder and turned into the exception to throw by ErrorUtils.
 */
public class ParseException extends Exception {
    private final int code;
    private final Map<String, String> details;

    ParseException(String message, int code, Map<String, String> details) {
        super(message);
        this.code = code;
        this.details = details;
    }

    public int getCode() {
        return code;
    }

    public Map<String, String> getDetails() {
        return details;
    }

    public static class Builder {
        private String message = "";
        private int code;
        private final Map<String, String> details = new LinkedHashMap<String, String>();

        public Builder message(String message) {
            this.message = message;
            return this;
        }

        public Builder code(int code) {
            this.code = code;
            return this;
        }

        public Builder detail(String name, String value) {
            details.put(name, value);
            return this;
        }

        public ParseException build() {
            return new ParseException(message, code, details);
        }
    }
}
