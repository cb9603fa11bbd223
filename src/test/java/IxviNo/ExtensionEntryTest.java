/*
 * Checks ExtensionEntry.writeSequence and readSequence, which write a list of entries as one DER
 * sequence and read it back into a Vector. Each entry has an object identifier name, a critical
 * flag and encoded data. The tests cover a round trip, the extensions of an X.509 certificate as
 * the JDK reports them, and bad input.
 */
package IxviNo;

import static org.junit.jupiter.api.Assertions.*;

import java.io.InputStream;
import java.io.UncheckedIOException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.Arrays;
import java.util.Set;
import java.util.Vector;

import org.junit.jupiter.api.Test;

class ExtensionEntryTest {

    private static ExtensionEntry entry(String name, boolean critical, byte[] data) {
        ExtensionEntry e = new ExtensionEntry();
        e.name = name;
        e.critical = critical;
        e.encodedData = data;
        return e;
    }

    @Test
    void writeThenReadGivesTheSameEntries() {
        Vector<ExtensionEntry> list = new Vector<>();
        list.add(entry("2.5.29.19", true, new byte[] { 0x30, 0x03, 0x01, 0x01, (byte) 0xFF }));
        // 200 bytes is more than a short-form DER length can give, so this entry needs a long-form
        // length.
        list.add(entry("1.3.6.1.4.1.311.20.2", false, new byte[200]));
        DerWriter w = new DerWriter();
        ExtensionEntry.writeSequence(list, w);

        Vector<ExtensionEntry> back = new Vector<>();
        // readSequence fills the Vector passed in rather than returning one.
        ExtensionEntry.readSequence(new DerReader(w.toByteArray()), back);
        assertEquals(2, back.size());
        for (int i = 0; i < 2; i++) {
            assertEquals(list.get(i).name, back.get(i).name);
            assertEquals(list.get(i).critical, back.get(i).critical);
            assertArrayEquals(list.get(i).encodedData, back.get(i).encodedData);
        }
    }

    @Test
    void readsAndWritesACertificatesExtensionsAsTheJdkDoes() throws Exception {
        X509Certificate cert;
        try (InputStream in = getClass().getResourceAsStream("extensions-cert.pem")) {
            cert = (X509Certificate) CertificateFactory.getInstance("X.509").generateCertificate(in);
        }
        byte[] tbs = cert.getTBSCertificate();
        DerReader reader = new DerReader(tbs);
        // tbs is the DER TBSCertificate; entering its sequence lets its fields be walked one by
        // one.
        reader.beginSequence();
        while (reader.peekTag() != 0xA3) {   // pass version, serial, ..., public key
            reader.beginTag(reader.peekTag());
            reader.endTag();
        }
        // X.509 places the extensions under the explicit context tag [3], 0xA3, which is entered
        // before the sequence is read and left after.
        reader.beginTag(0xA3);
        Vector<ExtensionEntry> list = new Vector<>();
        ExtensionEntry.readSequence(reader, list);
        reader.endTag();

        assertEquals(4, list.size());
        assertEquals(Set.of("2.5.29.19"), cert.getCriticalExtensionOIDs());
        for (ExtensionEntry e : list) {
            assertEquals(cert.getCriticalExtensionOIDs().contains(e.name), e.critical, e.name);
            byte[] value = cert.getExtensionValue(e.name);   // the OCTET STRING around encodedData
            assertArrayEquals(Arrays.copyOfRange(value, 2, value.length), e.encodedData, e.name);
        }

        // Written again, the list is the very bytes the certificate holds
        DerWriter w = new DerWriter();
        // Extensions are the last field of the TBSCertificate, so the rewritten sequence must
        // match its final bytes exactly.
        ExtensionEntry.writeSequence(list, w);
        byte[] written = w.toByteArray();
        assertTrue(Arrays.equals(tbs, tbs.length - written.length, tbs.length, written, 0, written.length));
    }

    @Test
    void badInputIsAnError() {
        // Malformed DER makes readSequence throw IllegalArgumentException.
        assertThrows(IllegalArgumentException.class,
                () -> ExtensionEntry.readSequence(new DerReader(new byte[] { 0x30, 0x05, 0x30, 0x03, 0x06 }), new Vector<>()));
        Vector<ExtensionEntry> list = new Vector<>();
        list.add(entry("not.an.oid", false, Defaults.EMPTY_BYTES));
        // A name that is not a dotted number sequence cannot be written as an object identifier,
        // so writeSequence throws UncheckedIOException.
        assertThrows(UncheckedIOException.class, () -> ExtensionEntry.writeSequence(list, new DerWriter()));
    }
}
