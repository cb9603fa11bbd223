/*
 * Checks FirewallSettings: the authorization value built from user and password, the default port
 * chosen by type, and the ProtocolException 211 raised by any change made while connected.
 */
package IxviNo;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.charset.StandardCharsets;
import java.util.Base64;
import org.junit.jupiter.api.Test;

class FirewallSettingsTest {

    @Test
    void authorizationIsBase64OfUserAndPassword() {
        FirewallSettings settings = new FirewallSettings();
        settings.setUser("proxyuser");
        // With no password set, the encoded text is still the user followed by a colon.
        assertEquals(Base64.getEncoder().encodeToString("proxyuser:".getBytes(StandardCharsets.UTF_8)),
                settings.getAuthorization());
        settings.setPassword("s3cr\u00e9t:pw");
        // The password's own colon and non-ASCII character are kept as is, and the text is encoded
        // as UTF-8 before Base64.
        assertEquals(Base64.getEncoder().encodeToString("proxyuser:s3cr\u00e9t:pw".getBytes(StandardCharsets.UTF_8)),
                settings.getAuthorization());
        settings.setUser("");
        settings.setPassword(null);
        // With an empty user and a null password, the authorization is an empty string.
        assertEquals("", settings.getAuthorization());
    }

    @Test
    void typePicksDefaultPortWhenNoneSet() {
        FirewallSettings settings = new FirewallSettings();
        settings.setType(1);
        // Type 1 gives port 80 when no port was set before.
        assertEquals(80, settings.getPort());

        settings = new FirewallSettings();
        settings.setType(2);
        assertEquals(1080, settings.getPort());

        settings = new FirewallSettings();
        settings.setPort(3128);
        settings.setType(1);
        // A port set before the type is kept.
        assertEquals(3128, settings.getPort());

        settings = new FirewallSettings();
        settings.setType(0);
        // Type 0 leaves the port at 0.
        assertEquals(0, settings.getPort());
    }

    @Test
    void changesWhileConnectedFailWith211() {
        FirewallSettings settings = new FirewallSettings();
        settings.setHost("proxy.local");
        settings.setConnected(true);
        for (Runnable change : new Runnable[] {
                () -> settings.setHost("other"), () -> settings.setPort(1),
                () -> settings.setType(1), () -> settings.setUser("u"),
                () -> settings.setPassword("p"), () -> settings.setAutoDetect(true) }) {
            // Every setter, setAutoDetect included, throws ProtocolException 211 while connected,
            // and the host keeps the value set before.
            assertEquals(211, assertThrows(ProtocolException.class, change::run).getCode());
        }
        assertEquals("proxy.local", settings.getHost());
        settings.setConnected(false);
        // Once disconnected, changes are accepted again.
        settings.setAutoDetect(true);
        assertTrue(settings.isAutoDetect());
    }
}
