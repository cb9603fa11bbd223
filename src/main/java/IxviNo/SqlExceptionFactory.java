/*
 * Supplies SQLExceptions by wrapping error details in a DriverSQLException.
 */
package IxviNo;

import java.sql.SQLException;

public class SqlExceptionFactory implements SqlExceptionProvider {
	@Override
	public SQLException create(ErrorDetails details) {
		return new DriverSQLException(details);
	}
}
