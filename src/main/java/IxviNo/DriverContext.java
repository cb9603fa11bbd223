package IxviNo;

/**
 * The driver a query is fixed for.
 */
public class DriverContext {
}
