package IxviNo;

import java.sql.SQLException;

/**
 * Makes the SQLException that reports the given error details.
 */
public interface SqlExceptionProvider {
	/**
	 * Returns the exception made from details; throwing it is left to the caller.
	 */
	SQLException create(ErrorDetails details);
}
