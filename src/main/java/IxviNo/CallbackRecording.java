package IxviNo;

/*
 * Records the browser step of an OAuth flow in a test file: the authorization URL opened and the
 * redirect to the local callback that carried the code.
 */
public class CallbackRecording {
    /**
     * The code is URL-encoded, and a null or empty code is recorded as an empty value.
     */
    public static void record(TestRecorder recorder, String authUrl, String code, String host, int port)
            throws ProviderException {
        recorder.record("GET " + authUrl, "", 302, "Location: http://" + host + ":" + port + "/?code="
                + StringUtils.encode(StringUtils.defaultIfEmpty(code, "")), "");
    }
}
