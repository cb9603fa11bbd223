package IxviNo;

/**
 * The "margin" keyword of a document.
 */
public class MarginElement extends Element {
    public static final Keywords KEYWORDS = new Keywords("margin");

    public MarginElement(ParseContext ctx) {
        super(ctx);
    }
}
