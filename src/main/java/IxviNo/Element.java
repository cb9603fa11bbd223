package IxviNo;

/**
 * A keyword of a document, made by ElementFactory from its parse context.
 */
public abstract class Element {
    protected final ParseContext context;

    protected Element(ParseContext ctx) {
        this.context = ctx;
    }
}
