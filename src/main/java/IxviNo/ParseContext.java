package IxviNo;

import java.util.Vector;

/**
 * The context a keyword is parsed in: its name as written, its attributes, its parent context,
 * and the element made for it.
 */
public class ParseContext {
    public Element element;

    public Vector<Attribute> attributes = new Vector<Attribute>();

    private String rawName;

    private ParseContext parent;

    public ParseContext(String rawName, ParseContext parent) {
        this.rawName = rawName;
        this.parent = parent;
    }

    public String getRawName() {
        return rawName;
    }

    /**
     * The keyword name, lower case, without a "prefix:" (rsb:Title is title).
     */
    public String getName() {
        return rawName.substring(rawName.indexOf(':') + 1).toLowerCase();
    }

    public ParseContext getParent() {
        return parent;
    }
}
