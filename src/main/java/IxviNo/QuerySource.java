package IxviNo;

/**
 * What a query reads its records from: a table, by name.
 */
public class QuerySource {
    private final String name;

    public QuerySource(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
