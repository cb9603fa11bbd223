package IxviNo;

import java.util.Arrays;

/**
 * The base of the string functions. A function overrides the form it is written in; the other
 * form reaches it: the value a function is applied to is its first argument.
 */
public abstract class FunctionBase implements StringFunction {
    public String evaluate(String value, String[] params) throws FunctionException {
        // The value comes first and then the params: ("a", ["b"]) gives ["a", "b"].
        String[] args = new String[params.length + 1];
        args[0] = value;
        System.arraycopy(params, 0, args, 1, params.length);
        return evaluate(args);
    }

    public String evaluate(String[] args) throws ProviderException {
        try {
            // With no arguments the value is null and the params empty; Math.min keeps copyOfRange
            // within bounds.
            return evaluate(args.length == 0 ? null : args[0], Arrays.copyOfRange(args, Math.min(1, args.length), args.length));
        } catch (FunctionException e) {
            throw ErrorUtils.wrap(e);
        }
    }
}
