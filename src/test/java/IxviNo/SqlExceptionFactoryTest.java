/*
 * Checks that SqlExceptionFactory, used through SqlExceptionProvider, turns an ErrorDetails into a
 * SQLException that carries the message, SQL state and vendor error code unchanged.
 */
package IxviNo;

import static org.junit.jupiter.api.Assertions.*;

import java.sql.SQLException;

import org.junit.jupiter.api.Test;

class SqlExceptionFactoryTest {

    @Test
    void createCarriesTheDetails() {
        SqlExceptionProvider provider = new SqlExceptionFactory();
        SQLException e = provider.create(new ErrorDetails("Table not found: Bills", "42S02", 1146));
        assertEquals("Table not found: Bills", e.getMessage());
        assertEquals("42S02", e.getSQLState());
        assertEquals(1146, e.getErrorCode());
    }
}
