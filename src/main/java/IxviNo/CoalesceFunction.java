package IxviNo;

public class CoalesceFunction extends FunctionBase implements StringFunction {

	// returns the second parameter, or the first one when the value is null
	@Override
	public String evaluate(String me, String[] params)
			throws FunctionException {
		String val = params.length < 2 ? me : params[1];

		if (me == null) {
			val = params.length < 1 ? "" : params[0];
		}

		return val;
	}

}
