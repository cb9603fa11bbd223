package IxviNo;

/**
 * The "document" keyword of a document.
 */
public class DocumentElement extends ContainerElement {
    public static final Keywords KEYWORDS = new Keywords("document");

    public DocumentElement(ParseContext ctx) {
        super(ctx);
    }
}
