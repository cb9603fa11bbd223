package IxviNo;

/**
 * The "list" keyword of a document.
 */
public class ListElement extends ContainerElement {
    public static final Keywords KEYWORDS = new Keywords("list");

    public ListElement(ParseContext ctx) {
        super(ctx);
    }
}
