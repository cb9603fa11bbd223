package IxviNo;

/**
 * The "option" keyword of a document.
 */
public class OptionElement extends Element {
    public static final Keywords KEYWORDS = new Keywords("option");

    public OptionElement(ParseContext ctx) {
        super(ctx);
    }
}
