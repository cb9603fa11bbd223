package IxviNo;

/**
 * The "row" keyword of a document.
 */
public class RowElement extends ContainerElement {
    public static final Keywords KEYWORDS = new Keywords("row");

    public RowElement(ParseContext ctx) {
        super(ctx);
    }

    private boolean optionParameters;

    /**
     * Marks a row made from an options keyword whose attributes are option parameters.
     */
    public void setOptionParameters(boolean optionParameters) {
        this.optionParameters = optionParameters;
    }
}
