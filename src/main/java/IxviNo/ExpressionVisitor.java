package IxviNo;

/**
 * What visits the rows of a query: updated with each row that comes (or, reversed, that
 * leaves), over the rows its offset and limit select (a limit of 0 for all).
 */
public interface ExpressionVisitor {
    void update(Tuple tuple, boolean reverseAccumulation);

    /**
     * 0 means no limit, so every row after the offset is visited.
     */
    int getLimit();

    void setLimit(int limit);

    int getOffset();

    void setOffset(int offset);
}
