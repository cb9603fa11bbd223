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
}
