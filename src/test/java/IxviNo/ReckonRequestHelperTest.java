/*
 * Tests ReckonRequestHelper.executeAsyncRequest against a local ReckonApiStub. The helper takes
 * the connection settings and URL from the RequestContext, posts a qbXML request, polls until a
 * result is ready and maps failures to ProviderException codes. start registers one company file
 * with its credentials and one adjustment in the stub, and fills props with matching settings.
 * Several tests change props after the context is built and expect the helper to see the change.
 */
package IxviNo;

import static org.junit.jupiter.api.Assertions.*;

import IxviNo.stubs.ReckonApiStub;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class ReckonRequestHelperTest {
    /**
     * The stub's file name uses a backslash while the CompanyFile property uses a forward slash;
     * the tests expect the two to match, and the error message to show the backslash form.
     */
    private static final String FILE = "Acme\\Stock.QBW";
    private ReckonApiStub stub;
    private PropertySet props;
    private RequestContext context;

    @BeforeEach
    void start() throws Exception {
        stub = new ReckonApiStub(0, "tok-1", "sub-1");
        stub.addCompanyFile(FILE, "Admin", "secret", "2021.R2.AU");
        stub.addAdjustment(FILE, "1A-100", "ADJ-1", "Stocktake");
        props = new PropertySet();
        props.set("token", "tok-1");
        props.set("SubscriptionKey", "sub-1");
        props.set("CompanyFile", "Acme/Stock.QBW");
        props.set("User", "Admin");
        props.set("Password", "secret");
        props.set("CountryVersion", "2021.R2.AU");
        props.set("PollingInterval", "20");
        context = new RequestContext();
        context.setAttribute("connection", new ConnectionSettings(props));
        context.setAttribute("url", stub.getUrl());
    }

    @AfterEach
    void stop() {
        stub.stop();
    }

    /**
     * Builds a query for one inventory adjustment; "1A-100" exists in the stub and "9Z-999" does
     * not.
     */
    private static String query(String txnId) {
        return "<?xml version=\"1.0\"?><?qbxml version=\"6.1\"?><QBXML><QBXMLMsgsRq onError=\"stopOnError\">"
                + "<InventoryAdjustmentQueryRq><TxnID>" + txnId + "</TxnID></InventoryAdjustmentQueryRq></QBXMLMsgsRq></QBXML>";
    }

    @Test
    void postsTheOperationAndReturnsData() {
        String data = ReckonRequestHelper.executeAsyncRequest(context, query("1A-100"));
        assertTrue(data.contains("statusCode=\"0\""), data);
        assertTrue(data.contains("<RefNumber>ADJ-1</RefNumber>"), data);
        // With no extra polls, the result arrives on the first poll.
        assertEquals(1, stub.getPolls());
    }

    @Test
    void pollsWhileRetryLater() {
        stub.setExtraPolls(3);
        String data = ReckonRequestHelper.executeAsyncRequest(context, query("1A-100"));
        assertTrue(data.contains("<TxnID>1A-100</TxnID>"), data);
        // Three extra polls plus the poll that gets the answer make four.
        assertEquals(4, stub.getPolls());
    }

    @Test
    void successFalseRaisesTheServiceMessage() {
        props.set("Password", "wrong");
        // The stub refuses the wrong password, and the helper raises SERVICE_ERROR carrying the
        // service's own message.
        ProviderException e = assertThrows(ProviderException.class,
                () -> ReckonRequestHelper.executeAsyncRequest(context, query("1A-100")));
        assertEquals(ReckonErrors.SERVICE_ERROR, e.getCode());
        assertEquals("The user name or password is not valid for the company file Acme\\Stock.QBW.", e.getMessage());
    }

    @Test
    void qbxmlErrorIsReturnedAsXml() {
        String xml = ReckonRequestHelper.executeAsyncRequest(context, query("9Z-999"));
        // An error reported inside the qbXML is not thrown; the response XML is returned with the
        // status code on the response element.
        assertTrue(xml.startsWith("<?xml") && xml.contains("<InventoryAdjustmentQueryRs statusCode=\"500\""), xml);
    }

    @Test
    void timesOutAfterAsyncTimeout() {
        // The stub never finishes, so only the AsyncTimeout setting can end the call; the
        // elapsed-time bound checks that it stops near that limit.
        stub.setExtraPolls(Integer.MAX_VALUE);
        props.set("AsyncTimeout", "1");
        props.set("PollingInterval", "100");
        long start = System.currentTimeMillis();
        ProviderException e = assertThrows(ProviderException.class,
                () -> ReckonRequestHelper.executeAsyncRequest(context, query("1A-100")));
        assertEquals(ReckonErrors.TIMEOUT, e.getCode());
        assertTrue(System.currentTimeMillis() - start < 2500);
    }

    @Test
    void tokenMissingOrDenied() {
        props.set("token", "");
        // An empty token fails with AUTHENTICATION_REQUIRED before anything is polled.
        ProviderException missing = assertThrows(ProviderException.class,
                () -> ReckonRequestHelper.executeAsyncRequest(context, query("1A-100")));
        assertEquals(AuthErrors.AUTHENTICATION_REQUIRED, missing.getCode());
        assertEquals(0, stub.getPolls());

        props.set("token", "stale");
        // A token the service rejects passes the service's numeric code and message through
        // unchanged.
        ProviderException denied = assertThrows(ProviderException.class,
                () -> ReckonRequestHelper.executeAsyncRequest(context, query("1A-100")));
        assertEquals(196614, denied.getCode());
        assertTrue(denied.getMessage().contains("Authorization has been denied"));
    }
}
