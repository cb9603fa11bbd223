package IxviNo;

/**
 * The "attribute" keyword of a document.
 */
public class AttributeElement extends Element {
    /**
     * The keyword this element is read from.
     */
    public static final Keywords KEYWORDS = new Keywords("attribute");

    public AttributeElement(ParseContext ctx) {
        super(ctx);
    }
}
