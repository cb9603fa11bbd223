package IxviNo;

/**
 * Puts a dialect's identifier quotes around a name (the name is escaped beforehand).
 */
public class Quoter {
    public static final Quoter DEFAULT = new Quoter("\"", "\"");
    public static final Quoter POSTGRESQL = new Quoter("\"", "\"");

    public final String open;
    public final String close;

    public Quoter(String open, String close) {
        this.open = open;
        this.close = close;
    }

    public String quote(String name) {
        return open + name + close;
    }
}
