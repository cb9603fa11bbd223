package IxviNo;

/**
 * Calls SQL functions.
 */
public interface FunctionInvoker {
    Object invoke(SqlFunction function, Object[] args) throws Exception;
}
