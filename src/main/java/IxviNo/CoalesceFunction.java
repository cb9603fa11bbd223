package IxviNo;

public class CoalesceFunction extends FunctionBase implements StringFunction {

	// returns the second parameter, or the first one when the value is null
	@Override
	public String evaluate(String value, String[] params)
			throws FunctionException {
		// Example: value "x" with params {"a","b"} gives "b". A null value gives "a", or "" when
		// params is empty.
		String val = params.length < 2 ? value : params[1];

		if (value == null) {
			val = params.length < 1 ? "" : params[0];
		}

		return val;
	}

}
