package IxviNo;

import java.util.Map;

/**
 * A request made on a connection of the driver, which it carries.
 */
public class ConnectionRequest extends Request {
    private final Connection connection;

    public ConnectionRequest(Map<String, String> parameters, Connection connection) {
        super(parameters);
        this.connection = connection;
    }

    public Connection getConnection() {
        return connection;
    }
}
