package IxviNo;

/**
 * The "label" keyword of a document.
 */
public class LabelElement extends Element {
    public static final Keywords KEYWORDS = new Keywords("label");

    public LabelElement(ParseContext ctx) {
        super(ctx);
    }
}
