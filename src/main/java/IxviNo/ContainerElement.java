package IxviNo;

import java.util.Vector;

/**
 * An element that holds the keywords nested in it.
 */
public class ContainerElement extends Element {
    protected final Vector<ParseContext> children = new Vector<ParseContext>();

    public ContainerElement(ParseContext ctx) {
        super(ctx);
    }

    public void addChild(ParseContext child) {
        children.add(child);
    }
}
