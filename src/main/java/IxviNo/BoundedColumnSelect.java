package IxviNo;

/**
 * A column select that a bound statistic points at the column its bound goes to.
 */
public class BoundedColumnSelect extends ColumnSelect {
    public BoundedColumnSelect(ColumnOperand operand, BaseDialect dialect) {
        super(operand, dialect);
    }

    void setBound(String column) {
        setText(format(new ColumnRef(operand.getTable(), column)));
    }
}
