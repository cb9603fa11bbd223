package IxviNo;

/**
 * The details of a driver error: its message, SQL state and vendor code.
 */
public class ErrorDetails {
	private final String message;
	private final String sqlState;
	private final int code;

	public ErrorDetails(String message, String sqlState, int code) {
		this.message = message;
		this.sqlState = sqlState;
		this.code = code;
	}

	public String getMessage() {
		return message;
	}

	public String getSqlState() {
		return sqlState;
	}

	public int getCode() {
		return code;
	}
}
