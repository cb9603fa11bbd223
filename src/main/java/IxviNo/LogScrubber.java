package IxviNo;

import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/*
 * Masks the values of secret keys in text written to a log or recording: "key_value" text
 * (URLs, form bodies: key=value) or "json" text ("key":"value").
 */
public class LogScrubber {
    private ArrayList<String> keys = new ArrayList<String>();

    public void setKeys(ArrayList<String> keys) {
        this.keys = keys == null ? new ArrayList<String>() : keys;
    }

    public String scrub(String text, String mode) {
        if (text == null) {
            return null;
        }
        for (String key : keys) {
            Pattern p = "json".equals(mode)
                    ? Pattern.compile("(\"" + Pattern.quote(key) + "\"\\s*:\\s*\")[^\"]*(\")")
                    : Pattern.compile("(?i)(^|[?&;\\s])(" + Pattern.quote(key) + "=)[^&;\\s]*()");
            Matcher m = p.matcher(text);
            StringBuffer out = new StringBuffer();
            while (m.find()) {
                String head = "json".equals(mode) ? m.group(1) : m.group(1) + m.group(2);
                m.appendReplacement(out, Matcher.quoteReplacement(head + "****" + m.group(m.groupCount())));
            }
            m.appendTail(out);
            text = out.toString();
        }
        return text;
    }
}
