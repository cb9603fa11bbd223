/*
 * Rebuilds a select list bottom-up. transform sends each expression column or function call into
 * transformColumn or transformFunction, which recurse through transformExpression into nested
 * expressions and arguments. Object identity signals change: each method returns its own input
 * when nothing beneath it changed, so callers compare references, not contents.
 */
package IxviNo;

/**
 * Rewrites the columns of a select list and the expressions in them; a transformer overrides
 * the kinds it changes. Function arguments are transformed too; what is unchanged is kept.
 */
public class ExpressionTransformer {
    public ColumnList<Column> transform(ColumnList<Column> columns) throws Exception {
        ColumnList<Column> result = new ColumnList<Column>();
        for (Column column : columns) {
            if (column instanceof ExpressionColumn) {
                result.add(transformColumn((ExpressionColumn) column));
            } else if (column instanceof UnaryExpression) {
                result.add(transformFunction((UnaryExpression) column));
            } else {
                // Plain columns are passed through as the same object, with no rebuilding.
                result.add(column);
            }
        }
        return result;
    }

    protected Expression transformExpression(Expression in) throws Exception {
        if (in instanceof UnaryExpression) {
            return transformFunction((UnaryExpression) in);
        } else if (in instanceof ExpressionColumn) {
            return transformColumn((ExpressionColumn) in);
        }
        return in;
    }

    protected Column transformColumn(ExpressionColumn col) throws Exception {
        Expression expr = transformExpression(col.getExpression());
        // Reference comparison: if the inner expression came back as the same object, the original
        // column is reused.
        return expr == col.getExpression() ? col : new ExpressionColumn(expr, col.getAlias());
    }

    protected Column transformFunction(UnaryExpression function) throws Exception {
        ColumnList<Expression> args = new ColumnList<Expression>();
        boolean changed = false;
        for (Expression arg : function.getArguments()) {
            Expression t = transformExpression(arg);
            // One changed argument is enough to rebuild the whole call with every argument. For
            // example, f(a, b) where only b changes becomes a new f(a, b').
            changed |= t != arg;
            args.add(t);
        }
        // The keyword form needs its own branch; the general rebuild below would drop its operator
        // and operand.
        if (changed && function instanceof FunctionExpression) {
            // a keyword-style function keeps its keyword and operand
            FunctionExpression f = (FunctionExpression) function;
            // Passing alias != null as hasAlias keeps a null alias null and otherwise keeps the
            // alias as written.
            return new FunctionExpression(f.getName(), f.getAlias(), f.getOperator(), f.getAlias() != null, f.getOperand(), args);
        }
        return changed ? new UnaryExpression(function.getName(), function.getAlias(), args, function.getModifiers()) : function;
    }
}
