package IxviNo;

/**
 * The "field" keyword of a document.
 */
public class FieldElement extends Element {
    public static final Keywords KEYWORDS = new Keywords("field");

    public FieldElement(ParseContext ctx) {
        super(ctx);
    }
}
