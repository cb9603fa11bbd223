/*
 * Seven event callbacks with no defaults, so an implementer must define each; fields arrive as
 * strings, byte arrays and flags.
 */
package IxviNo;

/*
 * The events ProtocolParser raises, heard by its owner (ParserWrapper2).
 */
public interface ParserCallback {
    void onResultSet(String labels, String types, boolean[] binary);
    void onRejectedRow(int type, String text);
    void onRawServerMessage(String to, byte[] msg);
    void onParameters(String user, String password, String schema, String currentRevision);
    void onMessage(String host, String level, String trace, byte[] extra);
    /**
     * Here binary comes as a String, not boolean[].
     */
    void onRowData(byte[] rowData, String labels, String types, String binary, boolean[] compressedStreams);
    void onStatus(String message);
}
