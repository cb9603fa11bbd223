package IxviNo;

/**
 * A name as written in an expression, such as a column's or *, with its alias.
 */
public class Identifier extends ColumnRef {
    public Identifier(String name) {
        super(name);
    }

    public String getIdentifierName() {
        return name;
    }
}
