package IxviNo;

/**
 * A named column: an item of a select list or of a CREATE TABLE statement, with its
 * alias, table, source text, default and auto-increment flag.
 */
public class Column implements Expression {
    protected String name;
    protected String alias;
    protected SelectQuery table;
    protected String text;
    private Expression defaultValue;
    private boolean hasDefault;
    private boolean autoIncrement;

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

    protected String dataType;

    /**
     * The name of the column's data type, when known.
     */
    public String getDataType() {
        return dataType;
    }
}
