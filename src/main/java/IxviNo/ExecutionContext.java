package IxviNo;

/**
 * The transaction a statement is executed in.
 */
public interface ExecutionContext {
}
