package IxviNo;

/**
 * The "title" keyword of a document.
 */
public class TitleElement extends Element {
    public static final Keywords KEYWORDS = new Keywords("title");

    public TitleElement(ParseContext ctx) {
        super(ctx);
    }
}
