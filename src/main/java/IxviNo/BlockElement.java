package IxviNo;

/**
 * The "block" keyword of a document.
 */
public class BlockElement extends ContainerElement {
    public static final Keywords KEYWORDS = new Keywords("block");

    public BlockElement(ParseContext ctx) {
        super(ctx);
    }
}
