package IxviNo;

import java.util.LinkedHashMap;
import java.util.Map;

/*
 * What an operation runs in: its named inputs, and the request it serves, whose attributes give
 * the objects it uses ("connection", the ConnectionSettings; "logger", an OperationLog) and whose
 * outputs take the rows it writes: the values set since the last flush make one row.
 */
public class OperationContext {
    private final Result inputs;
    private final RequestContext request;
    /**
     * The values set since the last flush.
     */
    private Map<String, String> row = new LinkedHashMap<String, String>();

    public OperationContext(Result inputs, RequestContext request) {
        this.inputs = inputs;
        this.request = request;
    }

    public String getInput(String name) {
        return inputs.get(name);
    }

    public Object getObject(String name) {
        return request.getAttribute(name);
    }

    public RequestContext getRequest() {
        return request;
    }

    public ConnectionSettings getSettings() {
        return (ConnectionSettings) request.getAttribute("connection");
    }

    /**
     * Setting a name twice keeps the later value, in the position where the name was first set.
     */
    public void setOutput(String name, String value) {
        row.put(name, value);
    }

    public void flushOutput() {
        // An empty row adds nothing, so two flushes in a row add only one row.
        if (!row.isEmpty()) {
            request.getOutputs().add(row);
        }
        // The new map leaves the flushed row, now held by the outputs, untouched.
        row = new LinkedHashMap<String, String>();
    }

    // An operation that failed part way marks itself "ERROR" before its error is thrown: what it
    // wrote so far (the server's error parameters) still reaches the request.
    public void setStatus(String status, String message) {
        // The status and the message are not kept.
        flushOutput();
    }
}
