package IxviNo;

import java.util.Arrays;
import java.util.List;

/**
 * A range a query's source filters on: the columns its lower and upper bounds go to, whether
 * each is inclusive, and the names of the constants the bounds were taken from.
 */
public class BoundStatistic {
    private final String lowerBoundColumn;
    private final boolean lowerInclusive;
    private final String upperBoundColumn;
    private final boolean upperInclusive;
    private final List<String> covered;

    public BoundStatistic(String lowerBoundColumn, boolean lowerInclusive, String upperBoundColumn, boolean upperInclusive,
            String... covered) {
        this.lowerBoundColumn = lowerBoundColumn;
        this.lowerInclusive = lowerInclusive;
        this.upperBoundColumn = upperBoundColumn;
        this.upperInclusive = upperInclusive;
        this.covered = Arrays.asList(covered);
    }

    public String getLowerBoundColumn() {
        return lowerBoundColumn;
    }

    public String getUpperBoundColumn() {
        return upperBoundColumn;
    }

    public boolean isLowerBoundInclusive() {
        return lowerInclusive;
    }

    public boolean isUpperBoundInclusive() {
        return upperInclusive;
    }

    /**
     * Whether a bound was taken from the named constant.
     */
    public boolean covers(String name) {
        for (String c : covered) {
            if (NameUtils.equalsName(c, name)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Points the select at the lower or the upper bound's column.
     */
    public void applyBound(BoundedColumnSelect select, boolean lower) {
        select.setBound(lower ? lowerBoundColumn : upperBoundColumn);
    }
}
