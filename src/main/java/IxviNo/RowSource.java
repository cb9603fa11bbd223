package IxviNo;

/**
 * Where a system table's row comes from: the name of its source (empty for the table itself)
 * and its values.
 */
class RowSource {
    private final String name;
    private final RowValues values;

    public RowSource(String name, RowValues values) {
        this.name = name;
        this.values = values;
    }

    public RowValues getValues() {
        return values;
    }
}
