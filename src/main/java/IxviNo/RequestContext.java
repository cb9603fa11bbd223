package IxviNo;

import java.util.HashMap;
import java.util.Map;

/*
 * The context a request runs in: named attributes, such as "connection" (the ConnectionSettings)
 * and "url" (the address of the service), and through the connection its properties.
 */
public class RequestContext {
    private final Map<String, Object> attributes = new HashMap<>();

    public Object getAttribute(String name) {
        return attributes.get(name);
    }

    public void setAttribute(String name, Object value) {
        attributes.put(name, value);
    }

    // The attribute as text, null when it is unset.
    public String getString(String name) {
        Object value = attributes.get(name);
        return value == null ? null : value.toString();
    }

    public PropertySet getConnectionProperties() {
        return ((ConnectionSettings) getAttribute("connection")).getProperties();
    }

    private String input = "";
    private final java.util.List<Map<String, String>> outputs = new java.util.ArrayList<>();

    // The request's input text: its parameters, "Name=Value" pairs separated by ';'.
    public String getInput() {
        return input;
    }

    public void setInput(String input) {
        this.input = input;
    }

    // The output rows the request's operations wrote.
    public java.util.List<Map<String, String>> getOutputs() {
        return outputs;
    }

    // Runs the operation on the parameters given, in an OperationContext over this request; its
    // errors come back as FunctionException.
    public void execute(Operation operation, Result parameters) throws FunctionException {
        try {
            operation.execute(new OperationContext(parameters, this));
        } catch (FunctionException e) {
            throw e;
        } catch (ProviderException e) {
            throw new FunctionException(e.getCode(), e.getType(), e.getMessage(), e);
        }
    }
}
