/*
 * Routes a request to one of five OAuth operations, chosen by its operationName parameter. Before
 * dispatching, it parses and validates the request input, takes the connection from the request's
 * "connection" attribute, and passes the constraint types for the operation to that connection.
 */
package IxviNo;

/**
 * OAuth operations backend
 */
public class OAuthOperationHandler extends BaseOperationHandler implements OperationHandler {

	@Override
	public void handle(RequestContext request) throws FunctionException {
		String operationName;
		Result parameters = ParamsParser.parse(request.getInput());
		Validator.validate(request, parameters);
		operationName = parameters.get("operationName");
		// Stored in the inherited field, which the next line relies on.
		this.connection = (Connection) request.getAttribute("connection");

		connection.setConstraintTypes(parameters.get("constraintTypes"), operationName);

		// Names are compared case-insensitively, and a name that matches none of the five is
		// silently ignored without raising an error.
		if (StringUtils.equalsIgnoreCase(operationName, "GetOAuthAccessToken")) {
			request.execute(new AccessTokenOperation(), parameters);
		} else if (StringUtils.equalsIgnoreCase(operationName, "GetOAuthAuthorizationURL")) {
			request.execute(new AuthorizationUrlOperation(), parameters);
		} else if (StringUtils.equalsIgnoreCase(operationName, "RefreshOAuthAccessToken")) {
			request.execute(new RefreshTokenOperation(), parameters);
		} else if (StringUtils.equalsIgnoreCase(operationName, "SupportedVersions")) {
			request.execute(new SupportedVersionsOperation(), parameters);
		} else if (StringUtils.equalsIgnoreCase(operationName, "UserFiles")) {
			request.execute(new UserFilesOperation(), parameters);
		}
	}

	@Override
	public String getName() {
		return "";
	}
}
