package IxviNo;

import java.math.BigDecimal;
import java.sql.Timestamp;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.format.DateTimeParseException;

/**
 * A value met in evaluating a query: its object, its type (a java.sql.Types code) and how it
 * compares with another value: numbers as numbers, dates as dates, booleans as booleans, the
 * rest as text. NULL equals NULL and sorts first.
 */
public abstract class Value {
    public abstract Object getObject();

    public abstract int getType();

    public boolean isNull() {
        return getObject() == null;
    }

    /**
     * Below, at or above zero as this value is less than, equal to or greater than the other.
     * Text compares without case when the context says so; dates compare by day only while
     * the context makes a date comparison.
     */
    public int compareTo(Value other, EvaluationContext env) {
        if (other instanceof ListValue) {
            return -other.compareTo(this, env);
        }
        Object a = getObject();
        Object b = other == null ? null : other.getObject();
        if (a == null || b == null) {
            return a == null ? (b == null ? 0 : -1) : 1;
        }
        boolean byDay = env != null && env.isDateComparison();
        if (byDay || isTemporal(a) || isTemporal(b)) {
            LocalDateTime x = toDateTime(a);
            LocalDateTime y = toDateTime(b);
            if (x != null && y != null) {
                return byDay ? x.toLocalDate().compareTo(y.toLocalDate()) : x.compareTo(y);
            }
        }
        if (a instanceof Boolean || b instanceof Boolean) {
            Boolean x = toBoolean(a);
            Boolean y = toBoolean(b);
            if (x != null && y != null) {
                return x.compareTo(y);
            }
        }
        if (a instanceof Number || b instanceof Number) {
            BigDecimal x = toNumber(a);
            BigDecimal y = toNumber(b);
            if (x != null && y != null) {
                return x.compareTo(y);
            }
        }
        String x = a.toString();
        String y = b.toString();
        return env != null && env.isCaseInsensitive() ? x.compareToIgnoreCase(y) : x.compareTo(y);
    }

    private static boolean isTemporal(Object o) {
        return o instanceof java.util.Date || o instanceof LocalDate || o instanceof LocalDateTime;
    }

    private static LocalDateTime toDateTime(Object o) {
        if (o instanceof Timestamp) {
            return ((Timestamp) o).toLocalDateTime();
        } else if (o instanceof java.sql.Date) {
            return ((java.sql.Date) o).toLocalDate().atStartOfDay();
        } else if (o instanceof java.util.Date) {
            return LocalDateTime.ofInstant(((java.util.Date) o).toInstant(), ZoneId.systemDefault());
        } else if (o instanceof LocalDate) {
            return ((LocalDate) o).atStartOfDay();
        } else if (o instanceof LocalDateTime) {
            return (LocalDateTime) o;
        } else if (o instanceof String) {
            String s = ((String) o).trim().replace(' ', 'T');
            try {
                return s.length() <= 10 ? LocalDate.parse(s).atStartOfDay() : LocalDateTime.parse(s);
            } catch (DateTimeParseException e) {
                return null;
            }
        }
        return null;
    }

    private static Boolean toBoolean(Object o) {
        if (o instanceof Boolean) {
            return (Boolean) o;
        } else if (o instanceof Number) {
            return ((Number) o).doubleValue() != 0;
        }
        String s = o.toString().trim();
        return s.equalsIgnoreCase("true") ? Boolean.TRUE : s.equalsIgnoreCase("false") ? Boolean.FALSE : null;
    }

    private static BigDecimal toNumber(Object o) {
        try {
            return o instanceof BigDecimal ? (BigDecimal) o : new BigDecimal(o.toString().trim());
        } catch (NumberFormatException e) {
            return null;
        }
    }
}
