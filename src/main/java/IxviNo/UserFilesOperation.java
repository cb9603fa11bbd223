package IxviNo;

/*
 * UserFiles: the company files the authorized user can open, from the Reckon service's userfiles
 * call ({url}/userfiles, with the bearer token and subscription key the Reckon requests send);
 * a row each with "FileName", "FilePath" (the CompanyFile to connect with) and "LastWriteTime".
 */
public class UserFilesOperation implements Operation {

    public void execute(OperationContext context) throws ProviderException {
        RequestContext request = context.getRequest();
        PropertySet props = request.getConnectionProperties();
        // This fails before any request is built when the connection holds no token.
        if (StringUtils.isEmpty(props.get("token"))) {
            throw AuthErrors.authenticationRequired("Authentication is required to list the files of Reckon Accounts Hosted. Refer to our documentation on how to authenticate.");
        }
        HttpSettings get = new HttpSettings(props, ContextSettings.fromContext(request));
        get.setContentType("application/json");
        get.setUrl(request.getString("url") + "/userfiles");
        get.setAuthorization("Bearer " + props.get("token"));
        get.addHeader("Ocp-Apim-Subscription-Key", props.get("SubscriptionKey"));
        RestRequest rest = new RestRequest(get);
        JsonDocument files = new JsonDocument();
        try {
            files.config("StringProcessingOptions=3");
            // The request is closed in the finally block even when the call or loading the JSON
            // fails.
            files.load(new HttpExecutor().execute(rest, "GET"));
        } finally {
            rest.close();
        }
        files.setXPath("/json/numberOfFiles");
        // A missing or non-numeric count gives 0, and then no rows are output.
        int count = StringUtils.toInt(files.getXText(), 0);
        // XPath indices start at 1, so the files are availableFiles[1] through
        // availableFiles[count].
        for (int i = 1; i <= count; i++) {
            context.setOutput("FileName", value(files, i, "fileName"));
            context.setOutput("FilePath", value(files, i, "filePath"));
            context.setOutput("LastWriteTime", value(files, i, "lastWrite_datetime"));
            // Each file is flushed as its own row before the next one's outputs are set.
            context.flushOutput();
        }
    }

    private static String value(JsonDocument files, int index, String name) {
        // Every read resets the XPath to an absolute path, so the order of the calls does not
        // matter.
        files.setXPath("/json/availableFiles[" + index + "]/" + name);
        return files.getXText();
    }
}
