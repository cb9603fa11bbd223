package IxviNo;

/**
 * The "data" keyword of a document.
 */
public class DataElement extends Element {
    public static final Keywords KEYWORDS = new Keywords("data");

    public DataElement(ParseContext ctx) {
        super(ctx);
    }
}
