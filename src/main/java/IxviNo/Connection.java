package IxviNo;

import java.util.HashMap;
import java.util.Map;

/*
 * A connection of the driver: its settings, the constraint types each operation runs with, and
 * the local OAuth callback listener it has open.
 */
public class Connection extends ConnectionSettings {
    private final Map<String, String> constraintTypes = new HashMap<String, String>();
    private CallbackListener callbackListener;

    public Connection(PropertySet properties) {
        super(properties);
    }

    public void setConstraintTypes(String types, String operationName) {
        constraintTypes.put(operationName, types);
    }

    public void openCallbackListener(String host, int port, String certificate, String password) {
        callbackListener = new CallbackListener(host, port, certificate, password);
    }

    public void setCallbackListener(CallbackListener listener) {
        callbackListener = listener;
    }
}
