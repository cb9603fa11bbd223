package IxviNo;

/**
 * The "column" keyword of a document.
 */
public class ColumnElement extends Element {
    public static final Keywords KEYWORDS = new Keywords("column");

    public ColumnElement(ParseContext ctx) {
        super(ctx);
    }
}
