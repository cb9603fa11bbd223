package IxviNo;

/*
 * The errors of authenticating to the data source.
 */
public class AuthErrors {
	static final int AUTHENTICATION_REQUIRED = 196613;

	// A call needs credentials (a token) that the connection does not have.
	public static ProviderException authenticationRequired(String message) {
		return ErrorFactory.create(AUTHENTICATION_REQUIRED, ErrorType.DATA_SOURCE, message);
	}
}
