package IxviNo;

/**
 * A column definition as DDL states it: name, data type with precision and scale, default,
 * identity (auto-increment kind), primary key, nullability and extra clauses.
 */
public class ColumnInfo {
    public String name;
    public String dataType;
    public int precision;
    public int scale;
    public String defaultValue;
    public String identity;
    public boolean primaryKey;
    public boolean nullable = true;
    public String extra;

    // A column a query gives: where it comes from, its label, alias and type (a java.sql.Types code) with its sizes.
    public int index;
    public String catalog;
    public String schema;
    public String table;
    public String label;
    public String alias;
    public int type;
    public int subType;
    public int length;
    public boolean autoIncrement;
    public boolean caseSensitive;
    public boolean readOnly;
    public boolean searchable;
    public boolean hidden;

    public ColumnInfo() {
    }

    public ColumnInfo(int index, String catalog, String schema, String table, String name, String label,
            String alias, int type, int subType, int length, int scale, int precision, boolean primaryKey,
            boolean autoIncrement, boolean caseSensitive, boolean nullable, boolean readOnly,
            boolean searchable, boolean hidden, String defaultValue, String dataType, String extra) {
        this.index = index;
        this.catalog = catalog;
        this.schema = schema;
        this.table = table;
        this.name = name;
        this.label = label;
        this.alias = alias;
        this.type = type;
        this.subType = subType;
        this.length = length;
        this.scale = scale;
        this.precision = precision;
        this.primaryKey = primaryKey;
        this.autoIncrement = autoIncrement;
        this.caseSensitive = caseSensitive;
        this.nullable = nullable;
        this.readOnly = readOnly;
        this.searchable = searchable;
        this.hidden = hidden;
        this.defaultValue = defaultValue;
        this.dataType = dataType;
        this.extra = extra;
    }
}
