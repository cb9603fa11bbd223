/*
 * Holds a list of operands and acts on them item by item. getValue evaluates each item against the
 * same row, in list order, into a ListValue. isConstant is true only when every item is constant,
 * including for an empty list, and prepare prepares every item.
 */
package IxviNo;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * A parenthesised list of operands: (a, b) or the items of an IN list.
 */
public class TupleOperand extends Operand {
    private final List<Operand> items;

    public TupleOperand(List<Operand> items) {
        this.items = items;
    }

    public List<Operand> getItems() {
        return items;
    }

    /**
     * The ListValue keeps the items' order, so position i matches the i-th column of the tuple on
     * the other side.
     */
    @Override
    public Value getValue(Map<String, Object> row) throws Exception {
        List<Value> values = new ArrayList<Value>();
        for (Operand item : items) {
            values.add(item.getValue(row));
        }
        return new ListValue(values);
    }

    @Override
    public boolean isConstant() {
        for (Operand item : items) {
            if (!item.isConstant()) {
                return false;
            }
        }
        return true;
    }

    @Override
    public void prepare() throws Exception {
        for (Operand item : items) {
            item.prepare();
        }
    }
}
