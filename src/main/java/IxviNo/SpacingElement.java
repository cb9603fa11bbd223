package IxviNo;

/**
 * The "spacing" keyword of a document.
 */
public class SpacingElement extends Element {
    public static final Keywords KEYWORDS = new Keywords("spacing");

    public SpacingElement(ParseContext ctx) {
        super(ctx);
    }
}
