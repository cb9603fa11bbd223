package IxviNo;

/**
 * The "font" keyword of a document.
 */
public class FontElement extends Element {
    public static final Keywords KEYWORDS = new Keywords("font");

    public FontElement(ParseContext ctx) {
        super(ctx);
    }
}
