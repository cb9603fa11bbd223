package IxviNo;

/**
 * Whether a pivot clause turns rows into columns (PIVOT) or columns into rows (UNPIVOT).
 */
public enum PivotType {
    PIVOT, UNPIVOT
}
