/*
 * Tests ParserWrapper2 with no connection, where sendText and sendCommand are answered locally.
 * The listener gets parameters, the raw message, a status line, the result header, then one row or
 * rejected event per data line, and finally a summary message. The first text line is the header,
 * in which "name:type" sets a column type and a bare name means text.
 */
package IxviNo;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import org.junit.jupiter.api.Test;

class ParserWrapper2Test {

    private final List<String> events = new ArrayList<>();
    /**
     * Each callback is recorded as one string so a test can compare the whole sequence in order.
     */
    private final ParserWrapper2 parser = new ParserWrapper2(new ParserListener() {
        public void onResultSet(String labels, String types, boolean[] binary) { events.add("result " + labels + " " + types + " " + Arrays.toString(binary)); }
        public void onRejectedRow(int type, String text) { events.add("rejected " + type + " " + text); }
        public void onRawServerMessage(String to, byte[] msg) { events.add("raw " + text(msg)); }
        public void onParameters(String user, String password, String schema, String revision) { events.add("parameters " + schema + " " + revision); }
        public void onMessage(String host, String level, String trace, byte[] extra) { events.add(level + " " + trace + " " + text(extra)); }
        public void onRowData(byte[] row, String labels, String types, String binary, boolean[] compressed) { events.add("row " + text(row) + " " + binary + " " + Arrays.toString(compressed)); }
        public void onStatus(String message) { events.add("status " + message); }
    });

    /**
     * Tabs become "|" and CRLF becomes "/" so raw buffers fit on one readable line.
     */
    private static String text(byte[] b) {
        return new String(b, StandardCharsets.UTF_8).replace("\t", "|").replace("\r\n", "/");
    }

    @Test
    void withoutAConnectionTheParserAnswersTheCommandItself() {
        // "2,Bob" has too few fields and is rejected as type 1; "x,Cy,00" has a non-integer id and
        // is type 2. "3,Dee," has an empty binary field, so its compressed flag is false. The
        // summary is a warning because rows were rejected.
        parser.sendText("id:int,name,data:binary\n1,Ann,1f8b08\n2,Bob\nx,Cy,00\n3,Dee,");
        assertEquals(List.of(
                "parameters  1",
                "raw 0||/id:int|name|data:binary/1|Ann|1f8b08/2|Bob/x|Cy|00/3|Dee|/",
                "status Not connected: command 1 answered locally",
                "result id,name,data int,text,binary [false, false, true]",
                "row 1|Ann|1f8b08/ 001 [false, false, true]",
                "rejected 1 2,Bob",
                "rejected 2 x,Cy,00",
                "row 3|Dee|/ 001 [false, false, false]",
                "warning 2 rows read, 2 rejected 2|Bob/x|Cy|00/"), events);

        events.clear();
        // The command counter carries over, so this is command 2. With no rejections the summary
        // level is info.
        parser.sendCommand(4, "a,b", "orders", "sales");
        assertEquals(List.of("parameters sales 2", "raw 4|orders|sales/a|b/", "status Not connected: command 2 answered locally",
                "result a,b text,text [false, false]", "info 0 rows read, 0 rejected "), events);
        // Commas become tabs and each line ends with CRLF, including the last.
        assertEquals("a\tb\r\nc\td\r\n", parser.convertToString("a,b\nc,d"));
    }
}
