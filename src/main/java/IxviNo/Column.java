package IxviNo;

/**
 * A named column: an item of a select list or of a CREATE TABLE statement, with its
 * alias, table, source text, default and auto-increment flag; or a column of a system table, with
 * its position, data type and size.
 */
public class Column implements Expression {
    protected String name;
    protected String alias;
    protected SelectQuery table;
    protected String text;
    private Expression defaultValue;
    private boolean hasDefault;
    private boolean autoIncrement;
    private int index = -1;
    protected String dataType;
    private int size;

    public Column(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public String getAlias() {
        return alias;
    }

    public void setAlias(String alias) {
        this.alias = alias;
    }

    public SelectQuery getTable() {
        return table;
    }

    /**
     * The text the column was parsed from, or its name.
     */
    public String getText() {
        return text != null ? text : name;
    }

    void setText(String text) {
        this.text = text;
    }

    public boolean hasDefault() {
        return hasDefault;
    }

    public Expression getDefault() {
        return defaultValue;
    }

    public void setDefault(Expression defaultValue) {
        this.defaultValue = defaultValue;
        this.hasDefault = true;
    }

    public boolean isAutoIncrement() {
        return autoIncrement;
    }

    public void setAutoIncrement(boolean autoIncrement) {
        this.autoIncrement = autoIncrement;
    }

    // A system table's column at the given position.
    public Column(int index, String name, String dataType, int size) {
        this(name);
        this.index = index;
        this.dataType = dataType;
        this.size = size;
    }

    public int getIndex() {
        return index;
    }

    /**
     * The name of the column's data type, when known.
     */
    public String getDataType() {
        return dataType;
    }

    /**
     * The row's value of the column, NULL when the row has none.
     */
    public Value evaluate(Tuple tuple) throws Exception {
        Value value = tuple.get(name);
        return value != null ? value : new ObjectValue(null, null);
    }

    public boolean isColumn() {
        return true;
    }

    public ColumnInfo getColumnInfo(int expressionIndex, int depth) {
        ColumnInfo info = new ColumnInfo();
        info.index = expressionIndex;
        info.name = name;
        info.alias = alias;
        return info;
    }
}
