/*
 * Makes every operand of a logical condition and of a NOT a condition. A plain expression operand
 * is wrapped in an IS comparison against a TRUE literal, so a bare boolean column b becomes b IS
 * TRUE. Any other condition goes to the superclass. When nothing changes, the same instance is
 * returned, so callers can detect a rewrite by identity.
 */
package IxviNo;

class BooleanPredicateRewriter extends ConditionRewriter {

  @Override
  protected Condition rewrite(Condition condition) throws Exception {
    if(condition instanceof LogicalCondition){
      LogicalCondition logical = (LogicalCondition)condition;
      Expression lhs = rewriteExpression(logical.getLeft());
      if(!(lhs instanceof Condition)){
        lhs = new ComparisonCondition(new ComparisonCriteria(lhs, ComparisonOperator.IS, "PREDICT TRUE",new ColumnDefault(Literal.trueLiteral())), null, null, false);
      }
      Expression rhs = rewriteExpression(logical.getRight());
      if(!(rhs instanceof Condition)){
        rhs = new ComparisonCondition(new ComparisonCriteria(rhs, ComparisonOperator.IS, "PREDICT TRUE", new ColumnDefault(Literal.trueLiteral())), null, null, false);
      }
      // Identity comparison: a new node is built only when rewriteExpression or the wrapping
      // replaced an operand.
      if((lhs != logical.getLeft()) || (rhs != logical.getRight())){
        return new LogicalCondition(lhs, logical.getOperator(), rhs);
      }
    } else if(condition instanceof NotCondition){
      NotCondition not = (NotCondition)condition;
      Expression sub = not.getOperand();
      if(!(sub instanceof Condition)){
        return new NotCondition(new ComparisonCondition(new ComparisonCriteria(sub, ComparisonOperator.IS, "PREDICT TRUE",new ColumnDefault(new Literal(DataType.BOOLEAN, "TRUE"))), null, null, false));
      }
      Condition fixed = rewrite((Condition) sub);
      if(fixed != sub){
        return new NotCondition(fixed);
      }
    } else {
      return super.rewrite(condition);
    }

    return condition;
  }
}
