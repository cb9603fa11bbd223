package IxviNo;

/**
 * The "border" keyword of a document.
 */
public class BorderElement extends Element {
    public static final Keywords KEYWORDS = new Keywords("border");

    public BorderElement(ParseContext ctx) {
        super(ctx);
    }
}
