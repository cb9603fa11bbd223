package IxviNo;

/**
 * The "value" keyword of a document.
 */
public class ValueElement extends Element {
    public static final Keywords KEYWORDS = new Keywords("value");

    public ValueElement(ParseContext ctx) {
        super(ctx);
    }
}
