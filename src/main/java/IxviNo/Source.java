package IxviNo;

/**
 * Where a query's rows come from: a table or another query.
 */
public interface Source {
}
