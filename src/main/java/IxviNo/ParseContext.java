package IxviNo;

import java.util.Vector;

/**
 * The context a query's parts are read in; for a document keyword, the context it is parsed in:
 * its name as written, its attributes, its parent context, and the element made for it.
 */
public class ParseContext extends ExpressionContext implements QueryContext {
    public Element element;

    public Vector<Attribute> attributes = new Vector<Attribute>();

    private String rawName;

    private ParseContext parent;

    public ParseContext(BaseDialect dialect) {
        super(dialect);
    }

    public ParseContext(String rawName, ParseContext parent) {
        super(null);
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
