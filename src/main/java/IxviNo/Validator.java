package IxviNo;

/*
 * Checks a request before its operation runs: it names an operation and runs on a connection.
 */
public class Validator {

    public static void validate(RequestContext request, Result parameters) throws FunctionException {
        // A missing operationName and an empty one are refused alike.
        if (StringUtils.isEmpty(parameters.get("operationName"))) {
            throw new FunctionException(0, ErrorType.CORE, "The operationName parameter is required.", null);
        }
        // A missing attribute also fails this check, since null is no instance of Connection.
        if (!(request.getAttribute("connection") instanceof Connection)) {
            throw new FunctionException(0, ErrorType.CORE, "The request has no connection to run the operation on.", null);
        }
    }
}
