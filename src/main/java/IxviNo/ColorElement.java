package IxviNo;

/**
 * The "color" keyword of a document.
 */
public class ColorElement extends Element {
    /**
     * A single keyword, color, selects this element.
     */
    public static final Keywords KEYWORDS = new Keywords("color");

    public ColorElement(ParseContext ctx) {
        super(ctx);
    }
}
