package IxviNo;

/*
 * The errors of the Reckon Accounts Hosted service calls.
 */
public class ReckonErrors {
	static final int SERVICE_ERROR = 196609;
	static final int TIMEOUT = 327681;

	// The service answered that a request failed; the message is the service's own.
	public static ProviderException serviceError(String message) {
		return ErrorFactory.create(SERVICE_ERROR, ErrorType.DATA_SOURCE, message);
	}

	// No answer came in the time allowed.
	public static ProviderException timeoutError(String message) {
		return ErrorFactory.create(TIMEOUT, ErrorType.DATA_SOURCE, message);
	}
}
