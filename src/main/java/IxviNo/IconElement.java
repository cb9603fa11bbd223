package IxviNo;

/**
 * The "icon" keyword of a document.
 */
public class IconElement extends Element {
    public static final Keywords KEYWORDS = new Keywords("icon");

    public IconElement(ParseContext ctx) {
        super(ctx);
    }
}
