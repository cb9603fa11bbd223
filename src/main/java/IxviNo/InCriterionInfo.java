package IxviNo;

/**
 * How a source takes IN criteria: in batches of a number of value groups (-1: all in one,
 * 0: not at all, each group becoming equalities of its own), and whether the column is unique
 * so that several criteria may be sent at once.
 */
public class InCriterionInfo {
    private final int batchSize;
    private final boolean unique;

    public InCriterionInfo(int batchSize, boolean unique) {
        this.batchSize = batchSize;
        this.unique = unique;
    }

    public int getBatchSize() {
        return batchSize;
    }

    public boolean isBatched() {
        return batchSize != 0;
    }

    public boolean isUnique() {
        return unique;
    }
}
