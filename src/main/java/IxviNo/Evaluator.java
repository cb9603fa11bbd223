package IxviNo;

import java.math.BigDecimal;
import java.sql.Types;
import java.util.List;

/**
 * Computes an aggregate over the values of its argument, row after row. Values come one at a
 * time through aggregate, or from rows through update and accumulate, which can also give a
 * row's value back (reverse). NULL values are skipped, unless the evaluator counts them.
 */
public abstract class Evaluator {
    protected final AggregateExpression owner;
    protected final ColumnInfo column;
    protected final EvaluationContext context;
    /**
     * The net number of rows taken, up on a take and down on a give-back, with skipped NULLs
     * included.
     */
    private int rows;
    private boolean pending;

    protected Evaluator(AggregateExpression aggregate, ColumnInfo column, EvaluationContext context) {
        this.owner = aggregate;
        this.column = column;
        this.context = context;
    }

    /**
     * Takes one value (none when null is passed); returns the result so far.
     */
    public Value aggregate(Value value) {
        if (value != null) {
            take(value, false);
        }
        return result();
    }

    /**
     * Takes the value of the aggregate's argument on the row, or with reverse gives it back.
     * A limit above 0 is the most rows taken. An evaluator without an aggregate takes values
     * only through aggregate(value).
     */
    public void update(Tuple tuple, int limit, boolean reverse) {
        // Give-backs always pass, so a row taken earlier can be removed. With limit 3 the first
        // three rows are taken and a fourth is ignored until one is given back.
        if (this.owner != null && (reverse || limit <= 0 || rows < limit)) {
            try {
                take(this.owner.evaluateArgument(tuple), reverse);
            } catch (Exception e) {
                throw ErrorUtils.wrap(e);
            }
        }
    }

    /**
     * Takes (or with reverse gives back) the value of expr on each of left and right that is a row.
     */
    public void accumulate(String name, Expression expr, Node left, Node right, boolean reverse) throws Exception {
        for (Node row : new Node[] {left, right}) {
            if (row instanceof Tuple) {
                take(expr.evaluate((Tuple) row), reverse);
            }
        }
    }

    public Value getResult(Tuple tuple, int limit) {
        // Reading the result clears pending.
        pending = false;
        return result();
    }

    /**
     * Whether further rows cannot change the result.
     */
    public boolean isComplete() {
        return false;
    }

    /**
     * Whether values were taken since the result was last read.
     */
    public boolean hasPendingRows() {
        return pending;
    }

    private void take(Value value, boolean reverse) {
        // Counted before the NULL check, so a skipped NULL still uses up the limit.
        rows += reverse ? -1 : 1;
        pending = true;
        if (value.isNull() && !countsNull()) {
            return;
        }
        if (reverse) {
            remove(value);
        } else {
            add(value);
        }
    }

    protected boolean countsNull() {
        return false;
    }

    protected abstract void add(Value value);

    protected abstract void remove(Value value);

    protected abstract Value result();

    /**
     * The result's type (a java.sql.Types code): the column's when known, else the result's own.
     */
    public int getType() {
        // A column type of Types.NULL means unknown, so the type then comes from the current
        // result.
        return column != null && column.type != Types.NULL ? column.type : result().getType();
    }

    /**
     * The result's length: the column's when fromColumn and the column has the result's type,
     * else that of the type.
     */
    public int getLength(int type, boolean fromColumn) {
        return fromColumn(type, fromColumn) && column.length > 0 ? column.length : sizeOf(type);
    }

    public int getPrecision(int type, boolean fromColumn) {
        return fromColumn(type, fromColumn) && column.precision > 0 ? column.precision : sizeOf(type);
    }

    public int getScale(int type, int length, boolean fromColumn) {
        // Scale is capped by length: a column scale of 4 with length 2 gives 2, and a scale not
        // from the column is 0.
        return fromColumn(type, fromColumn) ? Math.min(column.scale, length) : 0;
    }

    private boolean fromColumn(int type, boolean fromColumn) {
        return fromColumn && column != null && column.type == type;
    }

    /**
     * The fallback sizes when the column gives none: BIGINT 19, character types 4000, and any
     * unlisted type 38.
     */
    private static int sizeOf(int type) {
        switch (type) {
            case Types.NULL:
                return 0;
            case Types.BOOLEAN:
                return 1;
            case Types.BIGINT:
                return 19;
            case Types.DOUBLE:
                return 15;
            case Types.CHAR:
            case Types.VARCHAR:
                return 4000;
            default:
                return 38;
        }
    }

    protected static Value valueOf(Object o) {
        return new ObjectValue(o, null);
    }

    /**
     * The value as a number; a value that is none is an error.
     */
    protected static BigDecimal number(Value value) {
        Object o = value.getObject();
        // Other values are parsed from their trimmed text, so " 12.5 " gives 12.5; text that is
        // not a number throws NumberFormatException.
        return o instanceof BigDecimal ? (BigDecimal) o : new BigDecimal(o.toString().trim());
    }

    /**
     * Removes the first value equal to value.
     */
    protected static void removeValue(List<? extends Value> values, Value value) {
        for (int i = 0; i < values.size(); i++) {
            // Only the first match goes, so a value taken twice needs two removals.
            if (values.get(i).compareTo(value, null) == 0) {
                values.remove(i);
                return;
            }
        }
    }
}
