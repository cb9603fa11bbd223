package IxviNo;

/**
 * A table that a query reads, by name.
 */
public interface TableRef {
    String getName();
}
