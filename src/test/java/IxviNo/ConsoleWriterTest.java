/*
 * Drives ConsoleWriter through an OutputContext over a byte stream and checks the text it writes
 * in its two layouts. In single-column mode each record is an "Item" block with one padded name :
 * value line per field. In table mode a right-aligned header is written once from the first
 * record's fields, and each record becomes one line of cells. Fields with the rsb: prefix never
 * appear, and a failing stream surfaces as ResponseException.
 */
package IxviNo;

import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import org.junit.jupiter.api.Test;

class ConsoleWriterTest {

    private static RecordSet record(String name, String... values) {
        RecordSet set = new RecordSet();
        for (String v : values) set.add(name, v);
        return set;
    }

    @Test
    void oneFieldALinePadded() throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        OutputContext ctx = new OutputContext(out);
        ctx.options.singleColumn = true;
        ConsoleWriter writer = new ConsoleWriter();
        writer.configure(ctx);
        RecordSet set = record("name", "Alice");
        set.add("tags", "a,b");
        set.add("tags", "c");
        set.add("rsb:status", "ok");
        writer.report(ctx, set);
        String text = out.toString("UTF-8");
        assertTrue(text.contains("##### Item 1#####"), text);
        assertTrue(text.contains("\nname                 : Alice"), text);
        // The two tags values are joined with commas, and the comma inside "a,b" is written as
        // "/," so it stays distinct from the separator.
        assertTrue(text.contains("\ntags                 : a/,b,c"), text);
        // Fields with the rsb: prefix are left out of the output.
        assertFalse(text.contains("rsb:status"), text);
    }

    @Test
    void tableModeHeaderOnceColumnsFromFirstRecord() throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        OutputContext ctx = new OutputContext(out);
        ctx.options.singleColumn = false;
        ctx.options.width = "12";
        ConsoleWriter writer = new ConsoleWriter();
        writer.configure(ctx);
        RecordSet first = record("id", "1");
        first.add("rss:title", "skipped");
        writer.report(ctx, first);
        RecordSet second = record("id", "2");
        second.add("extra", "not a column");
        writer.report(ctx, second);
        // Width 12 right-aligns each cell, so "id" gets 10 leading spaces and "1" gets 11. The
        // header appears once although two records are reported. rss:title is dropped because the
        // first record has a plain field, and the second record's extra field gets no column,
        // since the columns come from the first record only.
        assertEquals("          id\n           1\n           2\n", out.toString("UTF-8"));
    }

    @Test
    void widthBelowTenBecomesTenAndLongValuesAreCut() throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        OutputContext ctx = new OutputContext(out);
        ctx.options.singleColumn = false;
        // A width of 3 is raised to 10, so "title" gets 5 leading spaces. The 17-character value
        // "a very long title" is cut to "a ve ..." and padded to 10.
        ctx.options.width = "3";
        ConsoleWriter writer = new ConsoleWriter();
        writer.configure(ctx);
        RecordSet set = record("rss:title", "a very long title");
        set.add("rsb:status", "ok");
        writer.report(ctx, set);
        // only "rss" fields: every field becomes a column, engine attributes do not
        assertEquals("     title\n  a ve ...\n", out.toString("UTF-8"));
    }

    @Test
    void failingStreamIsAResponseError() throws Exception {
        OutputContext ctx = new OutputContext(new OutputStream() {
            @Override
            public void write(int b) throws IOException {
                throw new IOException("disk full");
            }
        });
        ConsoleWriter writer = new ConsoleWriter();
        writer.configure(ctx);
        // report wraps the stream's IOException in a ResponseException whose code is checked below
        // and whose message ends with the IOException's message.
        ResponseException e = assertThrows(ResponseException.class, () -> writer.report(ctx, record("a", "b")));
        assertEquals("rsb:console_repsonse", e.getCode());
        assertTrue(e.getMessage().endsWith("disk full"));
    }
}
