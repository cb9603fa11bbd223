package IxviNo;

/*
 * What a client of the parser wrappers hears: XML events from ParserWrapper, protocol events
 * from ParserWrapper2. A client overrides the events it wants.
 */
public interface ParserListener {
    // ParserWrapper: XML
    default void startElement(String name) {}
    default void endElement(String name) {}
    default void addAttribute(String name, String value, String spec, boolean id) {}
    default void characters(String text) {}
    default void cdata(String text) {}
    default void comment(String text) {}
    default void processingInstruction(String text) {}
    default void namespace(String name, String uri) {}
    default void declaration(String name, String[] detail) {}
    default void entityReference(String type, String name, String path, boolean parsed) {}
    default void notation(String name, String spec) {}
    default void error(int severity, String message) {}

    // ParserWrapper2: protocol
    default void onResultSet(String labels, String types, boolean[] binary) {}
    default void onRejectedRow(int type, String text) {}
    default void onRawServerMessage(String to, byte[] msg) {}
    default void onParameters(String user, String password, String schema, String currentRevision) {}
    default void onMessage(String host, String level, String trace, byte[] extra) {}
    default void onRowData(byte[] rowData, String labels, String types, String binary, boolean[] compressedStreams) {}
    default void onStatus(String message) {}
}
