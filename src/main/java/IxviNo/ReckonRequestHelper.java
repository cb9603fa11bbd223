package IxviNo;

/**
 * Posts an operation to an asynchronous REST service and polls until the result is ready.
 */
public class ReckonRequestHelper {

	/** Posts the operation to the asynchronous service, then polls with the returned request id while the response is marked RetryLater, until the AsyncTimeout elapses. Returns the value of the json node "Data".
	 * @param context the request context holding the connection and url
	 * @param operation the operation to run
	 * @return string
	 * @throws ProviderException 
	 */
	public static String executeAsyncRequest(RequestContext context, String operation) throws ProviderException {

		try {

			ConnectionSettings connection = (ConnectionSettings) context.getAttribute("connection");
			int sleepMilliseconds = connection.getInt("PollingInterval", 1000);
			int requestTimeout = connection.getInt("AsyncTimeout", 300);
			
			// The deadline is fixed once, before the first request, and every later poll counts
			// against it.
			long timeoutTimestamp = SystemClock.getInstance().now() + requestTimeout;
			String requestId = null;
			
			while (true) {

				// The first pass posts to the base url. Once a request id is known, each poll is a
				// GET to url/requestId.
				RestRequest request = createRequest(context, requestId != null ? context.getString("url") + "/" + requestId : context.getString("url"));

				try {

					String method = "GET";
					if (requestId == null) {
						method = "POST";
						request.setBody(buildJsonBody(context.getConnectionProperties(), operation));
					}
					
					JsonDocument jsonResponse = new JsonDocument();
					jsonResponse.config("StringProcessingOptions=3");
					jsonResponse.load(new HttpExecutor().execute(request, method));
					
					jsonResponse.setXPath("/json/RetryLater");
					boolean retryLater = StringUtils.toBoolean(jsonResponse.getXText(), false);
					
					jsonResponse.setXPath("/json/Success");
					boolean success = StringUtils.toBoolean(jsonResponse.getXText(), false);
					// Success is checked before RetryLater, so a failed response throws even when
					// it asks for a retry. A missing Success node counts as false.
					if (!success ) {
						jsonResponse.setXPath("/json/Message");
						throw ReckonErrors.serviceError(jsonResponse.getXText());
					}
					else if (retryLater) {
						// The sleep happens before the deadline check, so the final wait can
						// overrun the deadline by one polling interval.
						CoreUtils.sleep(new Object(), sleepMilliseconds);
						if (SystemClock.getInstance().now() >= timeoutTimestamp)
						    throw ReckonErrors.timeoutError("Timed out waiting for a response from the Asynchronous service.");
						jsonResponse.setXPath("/json/RequestId");
						// The request id is re-read from every retry response, so the next poll
						// uses the latest one.
						requestId = jsonResponse.getXText();
						continue;
					}
					else {
						jsonResponse.setXPath("/json/Data");
						return jsonResponse.getXText();
					}
				} finally {
					// Each request is closed on every path, including throws and continue.
					request.close();
				}
			} 
		}
		catch (ProviderException ex) {
			// The error text may hold a QBXML response; when it carries a value, that XML is returned instead.
			String message = ServiceException.describe(ex);
			String qbXml = "";
			XmlTable qbXmlTable = new XmlTable();
			// Parse failures are ignored and leave qbXml empty, in which case the original
			// exception is rethrown below.
			try {
				qbXmlTable.setInput(message);
				qbXmlTable.parse();
				qbXmlTable.setPath("/QBXML/QBXMLMsgsRs");
				qbXmlTable.setPath("/QBXML/QBXMLMsgsRs/" + qbXmlTable.getChildName(0));
				qbXml = qbXmlTable.getValue(2);
					
			} catch (XmlException ignored) { }
			
			// This check runs before the QBXML return, so a denied request is wrapped even when
			// XML was found.
			if (StringUtils.contains(message, "Authorization has been denied for this request", true))
				throw ErrorUtils.wrap(ex, 196614, ErrorType.DATA_SOURCE, message);

			if (!StringUtils.isEmpty(qbXml))
				return qbXmlTable.toXml();

			throw ex;
		}
	}

	// Build request the url, add the default json headers and the auth 
	private static RestRequest createRequest(RequestContext context, String url) throws ProviderException {
		
		PropertySet connProps = context.getConnectionProperties();

		String token = connProps.get("token");
		// A missing or empty token fails before any request is built.
		if (StringUtils.isEmpty(token))
			throw AuthErrors.authenticationRequired("Authentication is required to get data from Reckon Accounts Hosted. Refer to our documentation on how to authenticate.");
			
		String subscriptionKey = connProps.get("SubscriptionKey");
			
		HttpSettings post = new HttpSettings(connProps, ContextSettings.fromContext(context));
		post.setEnabled(true);
		post.setContentType("application/json");
		post.setUrl(url);
		post.setAuthorization("Bearer " + token);
		post.addHeader("Ocp-Apim-Subscription-Key", subscriptionKey);
		return new RestRequest(post);
	}

	// Build the json request body; slashes in the file name are replaced with backslashes.
	private static String buildJsonBody(PropertySet connProps, String operation) throws ProviderException {
		
		JsonBuilder writer = new JsonBuilder();
		// Slashes become backslashes, so dir/file is sent as dir\file.
		writer.put("/json/FileName", StringUtils.replace(connProps.get(PropertyNames.FILE_NAME), "/", "\\"), JsonType.STRING);   
		writer.put("/json/Operation", operation, JsonType.STRING);
		writer.put("/json/UserName", connProps.get("user"), JsonType.STRING);
		writer.put("/json/Password", connProps.get("password"), JsonType.STRING);
		// CountryVersion is sent only when it is non-empty.
		if (connProps.getLength("CountryVersion")>0)
			writer.put("/json/CountryVersion", connProps.get("CountryVersion"), JsonType.STRING);
		writer.setFormatted(false);
		
		return writer.toString();
	}
}
