package IxviNo;

import java.util.Map;
import java.util.TreeMap;

/*
 * Reads a request's input text, "Name=Value" pairs separated by ';', into its parameters;
 * names match without regard to case.
 */
public class ParamsParser {

    public static Result parse(String input) {
        Map<String, String> params = new TreeMap<String, String>(String.CASE_INSENSITIVE_ORDER);
        for (String pair : input == null ? new String[0] : input.split(";")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                params.put(pair.substring(0, eq).trim(), pair.substring(eq + 1).trim());
            }
        }
        return params::get;
    }
}
