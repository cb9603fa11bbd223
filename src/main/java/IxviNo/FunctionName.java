/*
 * Upper-case function names kept as shared string constants, so callers compare against the same
 * spellings. The private constructor stops instances from being made.
 */
package IxviNo;

/**
 * The names of the aggregate functions.
 */
public final class FunctionName {
    /**
     * The parentheses and star are part of this string, so it is a different name from COUNT.
     */
    public static final String COUNT_STAR = "COUNT(*)";
    public static final String COUNT = "COUNT";
    public static final String SUM = "SUM";
    public static final String AVG = "AVG";
    public static final String MIN = "MIN";
    public static final String MAX = "MAX";
    public static final String STDDEV = "STDDEV";
    public static final String VARIANCE = "VARIANCE";
    public static final String FIRST = "FIRST";
    public static final String LAST = "LAST";
    public static final String CONCAT = "CONCAT";
    public static final String GROUP_CONCAT = "GROUP_CONCAT";

    private FunctionName() {
    }
}
