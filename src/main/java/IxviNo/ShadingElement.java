package IxviNo;

/**
 * The "shading" keyword of a document.
 */
public class ShadingElement extends Element {
    public static final Keywords KEYWORDS = new Keywords("shading");

    public ShadingElement(ParseContext ctx) {
        super(ctx);
    }
}
