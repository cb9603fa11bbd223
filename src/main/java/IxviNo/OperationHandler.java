package IxviNo;

/*
 * Handles the requests for a set of operations: reads which one the request names and runs it.
 */
public interface OperationHandler {

    void handle(RequestContext request) throws FunctionException;

    String getName();
}
