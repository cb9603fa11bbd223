package IxviNo;

/**
 * Rewrites binary operators into EXPR calls; e.g. a + (b * c) becomes EXPR('+', a, EXPR('*', b,
 * c)).
 */
class ExprFunctionTransformer extends ExpressionTransformer {

    // binary expressions become EXPR(operator, left, right)
    @Override
    protected Expression transformExpression(Expression in) throws Exception {  
        if(in instanceof BinaryExpression) {
            BinaryExpression expr = (BinaryExpression)in;
            Expression left = expr.getLeft();
            Expression right = expr.getRight();
            ColumnList params = new ColumnList();
            params.add(new ColumnDefault(DataType.STRING, expr.getOperator()));
            params.add(transformExpression(left));
            params.add(transformExpression(right));
            return new UnaryExpression("EXPR", params);
            
        } else {
            return super.transformExpression(in);
        }
    }


    /**
     * The column's expression must be a BinaryExpression, otherwise the cast throws
     * ClassCastException; any alias is carried over.
     */
    @Override
    protected Column transformColumn(ExpressionColumn col) throws Exception {
        //always returns UnaryExpression("EXPR"...)
        UnaryExpression expr = (UnaryExpression)transformExpression((BinaryExpression)col.getExpression());
        if(col.hasAlias()) {
            return new UnaryExpression(expr.getName(), col.getAlias(), expr.getArguments(), expr.getModifiers());
        } else {
            return new UnaryExpression(expr.getName(), expr.getArguments(), expr.getModifiers());
        }
    }

    @Override
    protected Column transformFunction(UnaryExpression function) throws Exception {

        // The name is matched ignoring case. An EXPR call with a single binary argument is
        // flattened into EXPR(operator, left, right), keeping the call's own name, alias and
        // modifiers.
        if(StringUtils.equalsIgnoreCase("EXPR", function.getName()) && function.getArguments().size() == 1 && function.getArguments().get(0) instanceof BinaryExpression) {
            UnaryExpression expr = (UnaryExpression)transformExpression(function.getArguments().get(0));
            return new UnaryExpression(function.getName(), function.getAlias(), expr.getArguments(), function.getModifiers());
        } else {
            return super.transformFunction(function);
        }
    }
}
