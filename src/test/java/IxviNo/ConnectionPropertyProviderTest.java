/*
 * Checks each connection property provider's flat metadata table, which holds 19 strings per
 * property. A property's row starts with its name, followed by display name, type and default, and
 * its 16th string repeats the name. Each provider must also return the very same array on every
 * call.
 */
package IxviNo;

import static org.junit.jupiter.api.Assertions.*;

import java.util.Arrays;
import org.junit.jupiter.api.Test;

class ConnectionPropertyProviderTest {

    private static final ConnectionPropertyProvider[] PROVIDERS = {
            ConnectionPropertyDefinitions.instance, ConnectionProperties2.instance, ConnectionPropertyMetadata.INSTANCE,
            ReckonAccountsHostedPropertyMetadata.instance, ReckonPropertyDefinitions.INSTANCE };

    @Test
    void asyncTimeoutRowIsIntWithDefault300() {
        for (ConnectionPropertyProvider provider : PROVIDERS) {
            String[] table = provider.getPropertyMetadata();
            int row = Arrays.asList(table).indexOf("AsyncTimeout");
            // A remainder of zero proves AsyncTimeout was found at the start of a row, not inside
            // another property's strings; a missing name gives indexOf -1, and -1 % 19 is -1, so
            // that fails too, naming the provider.
            assertEquals(0, row % 19, provider.getClass().getSimpleName());
            assertEquals("Async Timeout", table[row + 1]);
            assertEquals("int", table[row + 2]);
            assertEquals("300", table[row + 3]);
            assertSame(table, provider.getPropertyMetadata());
        }
    }

    @Test
    void everyTableHas19EntriesAProperty() {
        for (ConnectionPropertyProvider provider : PROVIDERS) {
            String[] table = provider.getPropertyMetadata();
            assertEquals(0, table.length % 19, provider.getClass().getSimpleName());
            // Stepping by 19 keeps i on a row's name; spaces are dropped before comparing, so a
            // name and its repeat may differ only in spacing.
            for (int i = 0; i < table.length; i += 19) {
                assertFalse(table[i].isEmpty());
                // the 16th entry repeats the property name
                assertEquals(table[i].replace(" ", ""), table[i + 15].replace(" ", ""), table[i]);
            }
        }
    }
}
