package IxviNo;

/**
 * The "options" keyword of a document.
 */
public class OptionsElement extends ContainerElement {
    public static final Keywords KEYWORDS = new Keywords("options");

    public OptionsElement(ParseContext ctx) {
        super(ctx);
    }
}
