package IxviNo;

/**
 * The "table" keyword of a document.
 */
public class TableElement extends ContainerElement {
    public static final Keywords KEYWORDS = new Keywords("table");

    public TableElement(ParseContext ctx) {
        super(ctx);
    }
}
