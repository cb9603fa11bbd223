package IxviNo;

/**
 * Calls a function with the arguments as they are.
 */
public class DefaultFunctionInvoker implements FunctionInvoker {
    @Override
    public Object invoke(SqlFunction function, Object[] args) throws Exception {
        return function.evaluate(args);
    }
}
