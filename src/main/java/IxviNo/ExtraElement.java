package IxviNo;

/**
 * The "extra" keyword of a document.
 */
public class ExtraElement extends Element {
    public static final Keywords KEYWORDS = new Keywords("extra");

    public ExtraElement(ParseContext ctx) {
        super(ctx);
    }
}
