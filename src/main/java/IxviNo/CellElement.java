package IxviNo;

/**
 * The "cell" keyword of a document.
 */
public class CellElement extends ContainerElement {
    public static final Keywords KEYWORDS = new Keywords("cell");

    public CellElement(ParseContext ctx) {
        super(ctx);
    }
}
