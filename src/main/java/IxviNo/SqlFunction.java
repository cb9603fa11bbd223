package IxviNo;

/**
 * A function of SQL applied to argument values.
 */
public interface SqlFunction {
    Object evaluate(Object[] args) throws Exception;
}
