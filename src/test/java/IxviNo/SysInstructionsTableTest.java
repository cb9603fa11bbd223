/*
 * Checks that SysInstructionsTable lists exactly one row whose Instruction column holds the
 * connection help text, starting with two header lines joined by StringUtils.NEWLINE and
 * mentioning each connection property.
 */
package IxviNo;

import static org.junit.jupiter.api.Assertions.*;

import java.util.List;
import java.util.Map;
import org.junit.jupiter.api.Test;

class SysInstructionsTableTest {
    @Test
    void oneRowOfInstructions() throws Exception {
        SysInstructionsTable table = new SysInstructionsTable();
        table.defineColumns();
        ConnectionRequest request = new ConnectionRequest(Map.of(), new Connection(new PropertySet()));

        List<PropertySet> rows = table.listRows(null, request, new PropertySet(), null);

        assertEquals(1, rows.size());
        String text = rows.get(0).get("Instruction");
        assertTrue(text.startsWith("Applies to: Acme Driver for ReckonAccountsHosted build 26.0.9770.0."
                + StringUtils.NEWLINE + "# Connecting to Reckon Accounts Hosted"), text);
        for (String property : new String[] {"User", "Password", "CompanyFile", "SubscriptionKey", "CountryVersion",
                "InitiateOAuth", "OAuthClientId", "OAuthClientSecret", "CallbackURL"}) {
            // A property counts when it is followed by a colon or by " and", so properties
            // described in pairs are accepted too.
            assertTrue(text.contains(property + ":") || text.contains(property + " and"), property);
        }
    }
}
