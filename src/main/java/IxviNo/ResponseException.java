package IxviNo;

/**
 * An error raised while writing a response, with its error code (such as "rsb:console_repsonse").
 */
public class ResponseException extends Exception {
	private final String code;

	public ResponseException(String code, String message) {
		super(message);
		this.code = code;
	}

	public String getCode() {
		return code;
	}
}
