package IxviNo;

/**
 * The "link" keyword of a document.
 */
public class LinkElement extends Element {
    public static final Keywords KEYWORDS = new Keywords("link");

    public LinkElement(ParseContext ctx) {
        super(ctx);
    }
}
