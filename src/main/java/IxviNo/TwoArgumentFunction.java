package IxviNo;

/**
 * A function taking exactly two arguments; it passes them to the shared
 * formatter together with the values "1" and "0".
 * 
 */
public class TwoArgumentFunction extends FunctionBase implements StringFunction{

	private static final ValueFormatter formatter = new ValueFormatter();
	
	/**
	 * Evaluate the function with the arguments provided, returning the string
	 * result.
	 * 
	 * 
	 * @param args
	 *            the function arguments.
	 * 
	 * @throws ProviderException
	 *             If the number of arguments is not two.
	 */
	@Override
	public String evaluate(String[] args) throws ProviderException {

		if (args.length != 2)
			throw ErrorFactory.create(CoreUtils.nameOf(this), "Two parameters are required.", new Object[0]);

		// The formatter always receives three values: the second argument followed by the fixed
		// strings "1" and "0".
		return formatter.format(args[0], new String[] {args[1], "1", "0"});
	}
}
