package IxviNo;

/**
 * The "style" keyword of a document.
 */
public class StyleElement extends Element {
    public static final Keywords KEYWORDS = new Keywords("style");

    public StyleElement(ParseContext ctx) {
        super(ctx);
    }
}
