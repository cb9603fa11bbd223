package IxviNo;

import java.sql.SQLException;

/**
 * The driver's SQLException, carrying the message, SQL state and vendor code of its error details.
 */
public class DriverSQLException extends SQLException {
	public DriverSQLException(ErrorDetails details) {
		super(details.getMessage(), details.getSqlState(), details.getCode());
	}
}
