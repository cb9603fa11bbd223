package IxviNo;

/**
 * The "check" keyword of a document.
 */
public class CheckElement extends Element {
    public static final Keywords KEYWORDS = new Keywords("check");

    public CheckElement(ParseContext ctx) {
        super(ctx);
    }
}
