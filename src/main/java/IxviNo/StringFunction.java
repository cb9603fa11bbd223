package IxviNo;

/**
 * A string function, called either on a value with its parameters or with all its arguments.
 */
public interface StringFunction {
    /**
     * The function applied to value (null when there is none) with the given parameters.
     */
    String evaluate(String value, String[] params) throws FunctionException;

    /**
     * The function called with all its arguments.
     */
    String evaluate(String[] args) throws ProviderException;
}
