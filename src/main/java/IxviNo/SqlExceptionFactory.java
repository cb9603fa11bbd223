package IxviNo;

import java.sql.SQLException;

public class SqlExceptionFactory implements SqlExceptionProvider {
	@Override
	public SQLException create(ErrorDetails properties) {
		return new DriverSQLException(properties);
	}
}
