/*
 * Tests ParserWrapper, an event-driven XML parser. setText feeds a whole document at once, while
 * writeChars feeds pieces and finishDocument ends the input. The listener gets events in document
 * order. Once the document is done, the accessor methods describe its document element. The tests
 * also cover malformed input reported as severity-2 errors, expansion of predefined and internal
 * entities, and external entities that produce no text.
 */
package IxviNo;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ParserWrapperTest {

    private final List<String> events = new ArrayList<>();
    /**
     * Each callback is recorded as a string; the error event keeps only the severity.
     */
    private final ParserWrapper parser = new ParserWrapper(new ParserListener() {
        public void startElement(String name) { events.add("start " + name); }
        public void endElement(String name) { events.add("end " + name); }
        public void addAttribute(String name, String value, String spec, boolean id) { events.add("attr " + name + "=" + value + " " + spec); }
        public void characters(String text) { events.add("text " + text); }
        public void cdata(String text) { events.add("cdata " + text); }
        public void comment(String text) { events.add("comment " + text); }
        public void processingInstruction(String text) { events.add("pi " + text); }
        public void namespace(String name, String uri) { events.add("ns " + name + "=" + uri); }
        public void error(int severity, String message) { events.add("error " + severity); }
    });

    @Test
    void setTextReportsEveryKindOfEvent() {
        // Prolog comment and instruction events come before the root. The xmlns:p declaration is
        // reported as a namespace event, not as an attribute, and the prefixed attribute carries
        // that URI as its spec.
        parser.setText("<?xml version=\"1.0\" encoding=\"UTF-8\"?><!--note--><?app go?>"
                + "<r xmlns:p=\"urn:p\" id=\"7\" p:x=\"y\">hi <p:c>one<d>two</d></p:c><![CDATA[<raw>]]></r>");
        assertEquals(List.of("comment note", "pi app go", "ns p=urn:p", "start r", "attr id=7 ", "attr p:x=y urn:p",
                "text hi ", "start p:c", "text one", "start d", "text two", "end d", "end p:c", "cdata <raw>", "end r"), events);
        // the document element, once the document is done
        assertEquals("UTF-8", parser.getEncoding());
        assertEquals("1.0", parser.getVersion());
        assertEquals("r", parser.getLocalName());
        assertEquals(2, parser.getAttributeCount());
        assertEquals("p:x", parser.getAttributeName(1));
        assertEquals("urn:p", parser.getAttributeNamespace(1));
        // Only direct children count, here p:c. Its value joins all descendant text ("onetwo"),
        // while its text is only its own ("one").
        assertEquals(1, parser.getChildCount());
        assertEquals("p:c", parser.getChildName(0));
        assertEquals("onetwo", parser.getChildValue(0));
        assertEquals("one", parser.getChildText(0));
    }

    @Test
    void piecesSplitInsideATagAreReportedAsTheyComplete() {
        // After the first piece the text "hi" is not yet reported, since it may continue (3
        // events). After the second, "hi" and end b follow, but c's attribute is incomplete (5).
        // The last piece completes everything (9).
        String[] pieces = {"<a x='1'><b>hi</", "b><c y", "='2'/></a>"};
        List<Integer> counts = new ArrayList<>();
        for (String piece : pieces) {
            parser.writeChars(piece.toCharArray(), 0, piece.length());
            counts.add(events.size());
        }
        parser.finishDocument();
        assertEquals(List.of("start a", "attr x=1 ", "start b", "text hi", "end b", "start c", "attr y=2 ", "end c", "end a"), events);
        assertEquals(List.of(3, 5, 9), counts);
    }

    @Test
    void malformedXmlIsReportedAsAnError() {
        // The mismatched end tag stops parsing with an error and no end events. An unclosed
        // element is only reported once finishDocument is called.
        parser.setText("<a><b></a>");
        assertEquals(List.of("start a", "start b", "error 2"), events);
        events.clear();
        parser.writeChars("<a>".toCharArray(), 0, 3);
        parser.finishDocument();
        assertEquals(List.of("start a", "error 2"), events);
    }

    @Test
    void predefinedEntitiesAreTextOfTheirElement() {
        // Predefined entity references are folded into a single text event, not reported
        // separately.
        parser.setText("<line>Widget &amp; bolt &lt;M8&gt;</line>");
        assertEquals(List.of("start line", "text Widget & bolt <M8>", "end line"), events);
    }

    @Test
    void entitiesResolveAndExpand() {
        // An entity declared in the internal subset is expanded where it is used.
        parser.setText("<!DOCTYPE r [<!ENTITY co \"Acme\">]><r>&co;</r>");
        assertTrue(events.contains("text Acme"));
        // declare takes "name=value". expandEntity resolves declared, predefined and numeric
        // references, so &#65; becomes A.
        parser.declare("tm=(TM)");
        assertTrue(parser.isDeclared("co"));
        assertEquals("Acme(TM) & A", parser.expandEntity("&co;&tm; &amp; &#65;"));
        // An undeclared name throws rather than returning empty text.
        assertThrows(ServiceRuntimeException.class, () -> parser.resolveEntity("nope"));
    }

    @Test
    void externalEntitiesAreNotRead(@TempDir Path temp) throws Exception {
        // The file exists and is readable, yet its reference produces no text event at all.
        Path file = Files.writeString(temp.resolve("e.txt"), "outside");
        parser.setText("<!DOCTYPE r [<!ENTITY x SYSTEM \"" + file.toUri() + "\">]><r>&x;</r>");
        assertEquals(List.of("start r", "end r"), events);
    }
}
