package IxviNo;

/**
 * The "item" keyword of a document.
 */
public class ItemElement extends ContainerElement {
    public static final Keywords KEYWORDS = new Keywords("item");

    public ItemElement(ParseContext ctx) {
        super(ctx);
    }
}
