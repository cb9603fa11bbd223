package IxviNo;

/**
 * The "group" keyword of a document.
 */
public class GroupElement extends ContainerElement {
    public static final Keywords KEYWORDS = new Keywords("group");

    public GroupElement(ParseContext ctx) {
        super(ctx);
    }
}
