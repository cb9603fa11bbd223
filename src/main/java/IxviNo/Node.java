package IxviNo;

/**
 * A node of a query's tree: an expression, or a row of values.
 */
public interface Node {
    /**
     * The nodes this one stands for.
     */
    Node[] getNodes();
}
