/*
 * Checks how ElementFactory.createElement picks an Element for a ParseContext from its keyword.
 * The created element is stored on the context, and when the parent context holds a
 * ContainerElement, the child context is added to its children. An options context with an
 * OpTimeout attribute becomes a row, and registered keywords become plain elements. Unknown or
 * malformed keywords raise ParseException.
 */
package IxviNo;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

class ElementFactoryTest {

    @Test
    void keywordGivesItsElementRegisteredInContainerParent() throws Exception {
        ParseContext table = new ParseContext("rsb:Table", null);
        assertInstanceOf(TableElement.class, ElementFactory.createElement(table));
        ParseContext row = new ParseContext("row", table);
        Element element = ElementFactory.createElement(row);
        assertInstanceOf(RowElement.class, element);
        assertSame(element, row.element);
        // Creating the row added one child to the table's container.
        assertEquals(1, ((ContainerElement) table.element).children.size());
        ParseContext text = new ParseContext("textrun", row);
        assertInstanceOf(TextRunElement.class, ElementFactory.createElement(text));
        // The children list holds the child ParseContext itself, not the element created for it.
        assertSame(text, ((ContainerElement) row.element).children.get(0));
        // a context that already has its element gives null
        assertNull(ElementFactory.createElement(row));
    }

    @Test
    void optionsWithOpAttributeIsARow() throws Exception {
        ParseContext plain = new ParseContext("options", null);
        plain.attributes.add(new Attribute("name", "x"));
        assertInstanceOf(OptionsElement.class, ElementFactory.createElement(plain));
        ParseContext op = new ParseContext("options", null);
        op.attributes.add(new Attribute("OpTimeout", "5"));
        // The OpTimeout attribute turns an options keyword into a RowElement, while a name
        // attribute keeps it an OptionsElement.
        assertInstanceOf(RowElement.class, ElementFactory.createElement(op));
    }

    @Test
    void registeredKeywordIsPlainAndUnknownOrInvalidIsAnError() throws Exception {
        // A keyword put into the KeywordRegistry map becomes a PlainElement.
        KeywordRegistry.getKeywords().put("sidebar", "a registered keyword");
        assertInstanceOf(PlainElement.class, ElementFactory.createElement(new ParseContext("sidebar", null)));
        ParseException unknown = assertThrows(ParseException.class,
                () -> ElementFactory.createElement(new ParseContext("nosuch", null)));
        assertEquals("rsb:parse", unknown.getCode());
        // The message quotes the unknown keyword, and the code is rsb:parse.
        assertTrue(unknown.getMessage().contains("'nosuch'"));
        assertThrows(ParseException.class, () -> ElementFactory.createElement(new ParseContext("9 bad", null)));
    }
}
