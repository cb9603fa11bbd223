package IxviNo;

/**
 * The "text" keyword of a document.
 */
public class TextElement extends Element {
    public static final Keywords KEYWORDS = new Keywords("text");

    public TextElement(ParseContext ctx) {
        super(ctx);
    }
}
