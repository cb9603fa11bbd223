package IxviNo;

/**
 * The first parts of a PIVOT / UNPIVOT clause: its type, the first column before FOR,
 * the first column after it, the first IN value group and the source's alias.
 */
public class PivotBase {
    private final PivotType type;
    private final Column forColumn;
    private final Column aggregate;
    private final Expression[] values;
    private final String source;

    public PivotBase(PivotType type, Column forColumn, Column aggregate, Expression[] values, String source) {
        this.type = type;
        this.forColumn = forColumn;
        this.aggregate = aggregate;
        this.values = values;
        this.source = source;
    }

    public PivotType getType() {
        return type;
    }

    public Column getForColumn() {
        return forColumn;
    }

    public Column getAggregate() {
        return aggregate;
    }

    public Expression[] getValues() {
        return values;
    }

    public String getSource() {
        return source;
    }
}
