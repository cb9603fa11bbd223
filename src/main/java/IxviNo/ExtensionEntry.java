/*
 * Reads and writes one extension as a DER sequence of an OID, an optional critical BOOLEAN and an
 * OCTET STRING, and reads or writes whole lists of them inside an enclosing tag.
 */
package IxviNo;

import java.util.Vector;

/**
 *  A single encoded extension: its identifier, critical flag and raw value.
 */
class ExtensionEntry {
    public String name;
    public boolean critical;
    public byte[] encodedData;

    public ExtensionEntry() {
        name = "";
        critical = false;
        encodedData = Defaults.EMPTY_BYTES;
    }

    public void readFrom(DerReader sr) {
        sr.beginSequence();
        {
            name = sr.readOid();
            // Tag 1 is the universal BOOLEAN tag; when the next element is anything else, the flag
            // was omitted and defaults to false.
            critical = sr.peekTag() == 1 ? sr.readBoolean() : false;
            encodedData = sr.readOctetString();
        }
        sr.endSequence();
    }

    public void writeTo(DerWriter w) {
        w.beginSequence();
        {
            w.writeOid(name);

            // False is left out, which is the form readFrom expects, so a round trip keeps the
            // flag.
            if ( critical )
                w.writeBoolean(true);

            w.writeOctetString(encodedData);
        }
        w.endSequence();
    }

    public static void readSequence(DerReader sr, Vector<ExtensionEntry> list) {
        // 48 is 0x30, the DER tag of a constructed SEQUENCE.
        readSequence(sr, 48, list);
    }

    public static void readSequence(DerReader sr, int tag, Vector<ExtensionEntry> list) {
        sr.beginTag(tag);
        {
            // Entries are appended, so whatever the list already holds is kept.
            while(sr.hasMoreElements()) {
                ExtensionEntry entry = new ExtensionEntry();
                entry.readFrom(sr);
                list.add(entry);
            }
        }
        sr.endTag();
    }

    public static void writeSequence(Vector<ExtensionEntry> list, DerWriter w) {
        writeSequence(list, 48, w);
    }
    
    public static void writeSequence(Vector<ExtensionEntry> list, int tag, DerWriter w) {
        w.beginTag(tag);
        {
            for(int ii = 0; ii < list.size(); ii++) {
                ExtensionEntry entry = list.get(ii);
                entry.writeTo(w);
            }
        }
        w.endTag();
    }
}
