package IxviNo;

/*
 * Named values handed over as one result: the parsed inputs of a request, a row.
 */
public interface Result {
    // The value of the name, or null when it has none.
    String get(String name);
}
