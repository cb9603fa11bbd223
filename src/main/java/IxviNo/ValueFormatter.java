package IxviNo;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.time.DateTimeException;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.time.temporal.TemporalAccessor;
import java.util.Locale;

/**
 * Formats a value by a pattern: a number through java.text.DecimalFormat, an ISO date or
 * date-time through DateTimeFormatter (both in the root locale), a boolean as the texts
 * given for true and false.
 */
public class ValueFormatter {
    /**
     * The value formatted; params are the pattern, the text for true and the text for false.
     * A value that is none of these, or an empty pattern, leaves the value as it is.
     */
    public String format(String value, String[] params) {
        if (value == null) {
            return null;
        }
        String text = value.trim();
        // Booleans are handled before the pattern check, so they map to params[1] or params[2]
        // even with an empty pattern. Either way params needs three entries.
        if (text.equalsIgnoreCase("true") || text.equalsIgnoreCase("false")) {
            return text.equalsIgnoreCase("true") ? params[1] : params[2];
        }
        String pattern = params[0];
        if (StringUtils.isEmpty(pattern)) {
            // The original value is returned here, with its whitespace untrimmed.
            return value;
        }
        try {
            // "1234.5" with "#,##0.00" gives "1,234.50", with root-locale separators whatever the
            // default locale is.
            BigDecimal number = new BigDecimal(text);
            return new DecimalFormat(pattern, DecimalFormatSymbols.getInstance(Locale.ROOT)).format(number);
        } catch (NumberFormatException e) {
            // not a number
        }
        TemporalAccessor date;
        try {
            // A "T" selects a date-time; anything else must be a plain ISO date such as
            // "2020-01-31".
            date = text.contains("T") ? LocalDateTime.parse(text) : LocalDate.parse(text);
        } catch (DateTimeException e) {
            return value;
        }
        return DateTimeFormatter.ofPattern(pattern, Locale.ROOT).format(date);
    }
}
