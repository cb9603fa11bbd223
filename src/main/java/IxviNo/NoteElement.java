package IxviNo;

/**
 * The "note" keyword of a document.
 */
public class NoteElement extends Element {
    public static final Keywords KEYWORDS = new Keywords("note");

    public NoteElement(ParseContext ctx) {
        super(ctx);
    }
}
