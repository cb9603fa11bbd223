package IxviNo;

/**
 * The "format" keyword of a document.
 */
public class FormatElement extends Element {
    public static final Keywords KEYWORDS = new Keywords("format");

    public FormatElement(ParseContext ctx) {
        super(ctx);
    }
}
