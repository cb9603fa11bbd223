package IxviNo;

/**
 * Text of errors shown to the user.
 */
class ErrorMessages {
	/**
	 * The message of an exception, or its class name when it has none.
	 */
	static String describe(Exception e) {
		return AppException.describe(e);
	}
}
