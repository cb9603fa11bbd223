/*
 * Runs InventoryAdjustmentDeleteCommand against a fresh API stub for each test, holding one
 * company file with two adjustments. The request helper builds a Request whose only input is the
 * id. It attaches ConnectionSettings that match the stub's token, key and file credentials, plus
 * the stub's URL. The tests check a successful delete row, rejection of a blank id before any
 * poll, and an unknown id surfacing the service's error.
 */
package IxviNo;

import static org.junit.jupiter.api.Assertions.*;

import IxviNo.stubs.ReckonApiStub;
import java.util.List;
import java.util.Map;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class InventoryAdjustmentDeleteCommandTest {
    /**
     * The stub keys data by this exact string, backslash included, so the stub setup and the
     * request must use the same value.
     */
    private static final String FILE = "Acme\\Stock.QBW";
    private ReckonApiStub stub;

    @BeforeEach
    void start() throws Exception {
        // Port 0 picks a free port; the token and subscription key given here must match those the
        // request sends.
        stub = new ReckonApiStub(0, "tok-1", "sub-1");
        stub.addCompanyFile(FILE, "Admin", "secret", "2021.R2.AU");
        stub.addAdjustment(FILE, "1A-100", "ADJ-1", "Stocktake");
        stub.addAdjustment(FILE, "1A-200", "ADJ-2", "Damaged");
    }

    @AfterEach
    void stop() {
        stub.stop();
    }

    private Request request(String id) {
        PropertySet props = new PropertySet();
        props.set("token", "tok-1");
        props.set("SubscriptionKey", "sub-1");
        props.set("CompanyFile", FILE);
        props.set("User", "Admin");
        props.set("Password", "secret");
        props.set("PollingInterval", "20");
        Request request = new Request(Map.of("id", id));
        request.setAttribute("connection", new ConnectionSettings(props));
        request.setAttribute("url", stub.getUrl());
        return request;
    }

    @Test
    void deletesTheAdjustment() {
        Request request = request("1A-100");
        new InventoryAdjustmentDeleteCommand().execute(request);
        assertEquals(List.of(Map.of("id", "1A-100", "success", "true")), request.getResults());
        // Only the named adjustment is removed; the other one stays in the file.
        assertFalse(stub.hasAdjustment(FILE, "1A-100"));
        assertTrue(stub.hasAdjustment(FILE, "1A-200"));
    }

    @Test
    void blankIdIsError393218() {
        Request request = request("  ");
        ProviderException e = assertThrows(ProviderException.class,
                () -> new InventoryAdjustmentDeleteCommand().execute(request));
        assertEquals(393218, e.getCode());
        assertEquals("Please enter the ID of the InventoryAdjustment you want to delete.", e.getMessage());
        // Whitespace counts as blank, and validation fails before the stub is polled at all.
        assertEquals(0, stub.getPolls());
    }

    @Test
    void unknownIdIsTheServiceError() {
        Request request = request("9Z-999");
        ProviderException e = assertThrows(ProviderException.class,
                () -> new InventoryAdjustmentDeleteCommand().execute(request));
        assertEquals(ReckonErrors.SERVICE_ERROR, e.getCode());
        assertTrue(e.getMessage().contains("(\"9Z-999\") that could not be found"), e.getMessage());
        // Even on failure the request keeps queryState "500", gets no result row, and the
        // adjustment is still there.
        assertEquals("500", request.getAttribute("queryState"));
        assertTrue(request.getResults().isEmpty());
        assertTrue(stub.hasAdjustment(FILE, "1A-100"));
    }
}
