package IxviNo;

import java.util.Map;

/**
 * A column of an enclosing query; its value comes from the outer query's current row.
 */
public class OuterReference extends ColumnOperand {
    private final OuterReferences outer;

    public OuterReference(Column column, OuterReferences outer) {
        super(column);
        this.outer = outer;
    }

    @Override
    public Value getValue(Map<String, Object> row) throws Exception {
        return super.getValue(outer.getRow());
    }
}
