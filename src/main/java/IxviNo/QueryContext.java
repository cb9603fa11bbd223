package IxviNo;

/**
 * What expressions of a query are read with: the dialect.
 */
public interface QueryContext {
    BaseDialect getDialect();
}
