package IxviNo;

/**
 * The "indent" keyword of a document.
 */
public class IndentElement extends Element {
    public static final Keywords KEYWORDS = new Keywords("indent");

    public IndentElement(ParseContext ctx) {
        super(ctx);
    }
}
