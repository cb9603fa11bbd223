package IxviNo;

/**
 * A parsed SQL statement.
 */
public interface SqlStatement extends ParsedQuery {
}
