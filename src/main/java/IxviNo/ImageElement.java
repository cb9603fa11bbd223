package IxviNo;

/**
 * The "image" keyword of a document.
 */
public class ImageElement extends Element {
    public static final Keywords KEYWORDS = new Keywords("image");

    public ImageElement(ParseContext ctx) {
        super(ctx);
    }
}
