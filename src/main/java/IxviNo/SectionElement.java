package IxviNo;

/**
 * The "section" keyword of a document.
 */
public class SectionElement extends ContainerElement {
    public static final Keywords KEYWORDS = new Keywords("section");

    public SectionElement(ParseContext ctx) {
        super(ctx);
    }
}
