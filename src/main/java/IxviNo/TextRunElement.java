package IxviNo;

/**
 * The "textrun" keyword of a document.
 */
public class TextRunElement extends Element {
    public static final Keywords KEYWORDS = new Keywords("textrun");

    public TextRunElement(ParseContext ctx) {
        super(ctx);
    }
}
