package IxviNo;

/**
 * A registered keyword that has no element type of its own.
 */
public class PlainElement extends Element {
    public PlainElement(ParseContext ctx) {
        super(ctx);
    }
}
