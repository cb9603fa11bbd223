package IxviNo;

/**
 * The "info" keyword of a document.
 */
public class InfoElement extends Element {
    public static final Keywords KEYWORDS = new Keywords("info");

    public InfoElement(ParseContext ctx) {
        super(ctx);
    }
}
