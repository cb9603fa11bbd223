package IxviNo;

/**
 * The "paragraph" keyword of a document.
 */
public class ParagraphElement extends ContainerElement {
    public static final Keywords KEYWORDS = new Keywords("paragraph");

    public ParagraphElement(ParseContext ctx) {
        super(ctx);
    }
}
