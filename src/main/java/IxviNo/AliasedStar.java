package IxviNo;

/**
 * The * of an aggregate such as COUNT(*), under an alias: a constant for each row.
 */
public class AliasedStar extends BaseExpression {
    private final ColumnDefault value;

    public AliasedStar(ColumnDefault value, Node parent, String alias) {
        super(alias, parent);
        this.value = value;
    }

    @Override
    protected Value evaluateValue(Tuple tuple) {
        return value.evaluate(tuple);
    }

    @Override
    protected ColumnInfo createColumnInfo(int expressionIndex, int depth) {
        ColumnInfo info = value.getColumnInfo(expressionIndex, depth);
        info.alias = getName();
        return info;
    }

    @Override
    public boolean isConstant() {
        return true;
    }

    @Override
    public String getAlias() {
        return getName();
    }
}
