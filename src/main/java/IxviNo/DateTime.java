package IxviNo;

import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;

/**
 * A date and time of the local clock, written out through a pattern such as "yyyy-MM-dd HH:mm:ss".
 */
public class DateTime {
    private final LocalDateTime value;

    public DateTime(LocalDateTime value) {
        this.value = value;
    }

    public static DateTime now() {
        return new DateTime(LocalDateTime.now());
    }

    public String format(String pattern) {
        return value.format(DateTimeFormatter.ofPattern(pattern));
    }
}
