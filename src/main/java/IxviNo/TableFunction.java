package IxviNo;

/**
 * A table-valued function in a FROM clause, by the name it is referred to.
 */
public class TableFunction {
    private final String name;

    public TableFunction(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
