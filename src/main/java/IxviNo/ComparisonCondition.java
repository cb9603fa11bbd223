/*
 * Evaluates one binary comparison predicate and turns it into criteria results for query planning.
 * The constructor picks a ComparisonMatcher for the operator, bind hands that matcher the
 * evaluation context and both operands, and every later compareValues or evaluateValues call goes
 * to it. For planning, buildResult may run an IN processor, then puts outer-reference values and
 * known column mappings into the criteria, decides a constant boolean where it can, and builds a
 * value propagation from a column-versus-constant comparison, optionally narrowed by a bound
 * statistic. buildMultiValueResult splits IN value groups into batched IN criteria or into one
 * AND-ed equality per group. The matchers share the caller's evaluation context and only switch
 * its date-comparison flag for the length of one match.
 */
package IxviNo;

import java.sql.Types;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.regex.Pattern;

/**
 * Holds the operator, a matcher fixed at construction and the escape data, and feeds them to both
 * row evaluation and criteria building.
 */
public class ComparisonCondition extends BinaryCondition implements ConditionNode {
   /**
    * Regex metacharacters that escapeRegex prefixes with a backslash, so a literal character taken
    * from a LIKE pattern matches only itself; percent and underscore are not in the set because
    * toRegex translates them first.
    */
   private static final Pattern specialCharPattern = Pattern.compile("[\\{\\}\\(\\)\\[\\]\\.\\+\\*\\?\\^\\$\\|]");
   private final ComparisonOperator operator;
   /**
    * Chosen once by the constructor for the operator and never reassigned; every value comparison
    * of this condition goes through it.
    */
   private final ComparisonMatcher matcher;
   private final EscapeClause escape;

   /**
    * ORed with the parent's answer in isNullAllowed, so either source can make the comparison
    * accept NULL.
    */
   private final boolean nullAllowed;
   
    /**
     * Set only for operators whose criteria buildResult may rewrite by substitution; IS, IS_NOT,
     * the fallback and the subquery cases leave it false.
     */
    private boolean simpleComparison = false;

   public ComparisonCondition(ComparisonCriteria comparison, ConditionNode parent, EscapeClause escape, boolean isNullAllowed) {
      super(comparison.getSource(), parent, comparison);
      this.operator = comparison.getOperator();
      this.escape = escape;
      this.nullAllowed = isNullAllowed;
      // isSubquery reads this.operator, so the operator has to be assigned above this check or the
      // test would see null.
      if (this.isSubquery()) {
         this.matcher = new SubqueryMatcher(this.getOperator());
      } else {
         ComparisonOperator op = this.operator;
         if (op.equals(ComparisonOperator.EQUAL)) {
            this.matcher = new EqualMatcher();
            simpleComparison = true;
         } else if (op.equals(ComparisonOperator.CONTAINS)) {
            this.matcher = new ContainsMatcher();
            simpleComparison = true;
         } else if (op.equals(ComparisonOperator.BIGGER)) {
            this.matcher = new BiggerMatcher();
            simpleComparison = true;
         } else if (op.equals(ComparisonOperator.BIGGER_EQUAL)) {
            this.matcher = new BiggerEqualMatcher();
            simpleComparison = true;
         } else if (op.equals(ComparisonOperator.SMALLER)) {
            this.matcher = new SmallerMatcher();
            simpleComparison = true;
         } else if (op.equals(ComparisonOperator.SMALLER_EQUAL)) {
            this.matcher = new SmallerEqualMatcher();
            simpleComparison = true;
         } else if (op.equals(ComparisonOperator.NOT_EQUAL)) {
            this.matcher = new NotEqualMatcher();
            simpleComparison = true;
         } else if (op.equals(ComparisonOperator.IS)) {
            this.matcher = new IsMatcher();
         } else if (op.equals(ComparisonOperator.IS_NOT)) {
            this.matcher = new IsNotMatcher();
         } else if (op.equals(ComparisonOperator.LIKE)) {
            // Backslash is the default LIKE escape; an explicit escape literal on the criteria
            // replaces it, converted through asString.
            String escapeString = "\\";
            if (comparison.getLikeEscape() != null) {
               Literal escapeLiteral = comparison.getLikeEscape().getLiteral();
               if (escapeLiteral != null) {
                  escapeString = escapeLiteral.asString("\\");
               }
            }

            this.matcher = new LikeMatcher(escapeString);
            simpleComparison = true;
         } else if (op.equals(ComparisonOperator.IN)) {
            // Not null-safe, so a NULL operand short-circuits to UNKNOWN before any list lookup.
            this.matcher = new InListMatcher(false);
            simpleComparison = true;
         } else if (op.equals(ComparisonOperator.NOT_IN)) {
            this.matcher = new NotInMatcher();
            simpleComparison = true;
         } else if (op.equals(ComparisonOperator.FALSE)) {
            this.matcher = new FalseMatcher();
            simpleComparison = true;
         } else if (op.equals(ComparisonOperator.DISTINCT_FROM)) {
            this.matcher = new DistinctFromMatcher();
            simpleComparison = true;
         } else if (op.equals(ComparisonOperator.NOT_DISTINCT_FROM)) {
            this.matcher = new NotDistinctFromMatcher();
            simpleComparison = true;
         } else {
            // Operators without a dedicated matcher always evaluate to UNKNOWN and are not marked
            // simple.
            this.matcher = new FallbackMatcher();
         }

      }
   }
   
   public boolean isSimpleComparison(){
       return simpleComparison;
   }

   @Override
   public EscapeClause getEscape() {
      return this.escape;
   }

   public ComparisonOperator getOperator() {
      return this.operator;
   }

   /**
    * True only when the criteria is a ComparisonCriteria whose right side is a SubqueryExpression
    * and the operator is IN, NOT_DISTINCT_FROM or DISTINCT_FROM; for example "x = (subquery)"
    * returns false and gets an EqualMatcher instead.
    */
   public boolean isSubquery() {
      return !(this.getCriteria() instanceof ComparisonCriteria) || !(((ComparisonCriteria)this.getCriteria()).getRightExpression() instanceof SubqueryExpression) ? false : this.operator.equals(ComparisonOperator.IN) || this.operator.equals(ComparisonOperator.NOT_DISTINCT_FROM) || this.operator.equals(ComparisonOperator.DISTINCT_FROM);
   }

   public boolean isIn() {
      return this.operator == ComparisonOperator.IN;
   }

   public boolean isIs() {
      return this.operator == ComparisonOperator.IS;
   }

   /**
    * The matcher is initialised after the parent binding and records, through init, whether each
    * operand is constant.
    */
   @Override
   public void bind(EvaluationContext env) throws Exception {
      super.bind(env);
      this.matcher.init(env, this.getLeft(), this.getRight());
      // The condition restricts rows when neither operand is unrestricted, or when an escape
      // exists, or when NULL is allowed; for example, an unrestricted left operand with no escape
      // and NULL not allowed fixes the result to TRUE.
      boolean restricts = !this.getLeft().isUnrestricted() && !this.getRight().isUnrestricted() || this.hasEscape() || this.isNullAllowed();
      if (!restricts) {
         this.setResult(BooleanValue.TRUE);
      }

   }

   @Override
   public boolean isPredicate() {
      return true;
   }

   /**
    * Each child is cast to Operand and prepared before the parent prepare runs, so the parent sees
    * prepared operands; a child of another type fails with a ClassCastException.
    */
   @Override
   public void prepare() throws Exception {
      Iterator children = this.getChildren().iterator();

      while(children.hasNext()) {
         Operand child = (Operand)children.next();
         child.prepare();
      }

      super.prepare();
   }

   @Override
   public boolean isNullAllowed() {
      return super.isNullAllowed() || this.nullAllowed;
   }

   @Override
   public boolean hasEscape() {
      return this.escape != null || super.hasEscape();
   }

   /**
    * Null when there is no escape clause or the clause has no literal; otherwise the literal's
    * text.
    */
   @Override
   public String getEscapeString() {
      return this.escape == null ? null : (this.escape.getEscapeLiteral() == null ? null : this.escape.getEscapeLiteral().getText());
   }

   /**
    * Builds the planning result in three stages: an IN processor for subquery or value-list
    * shapes, substitution of outer references and known columns for simple comparisons, then a
    * constant boolean and a propagation. A processor that returns a full result ends the method
    * early.
    */
   CriteriaResult buildResult(boolean alreadyEvaluated, SelectQuery parent, ColumnMapping knownColumns, OuterReferences outerColumns, EvaluationContext env, boolean correlated, HashSet<SelectQuery> allSubQueries) throws Exception {

      // For IS, an earlier evaluation is discarded when the parent query is not among
      // allSubQueries, so the comparison is considered again for this query.
      if((alreadyEvaluated) && isIs()) {
         if(allSubQueries != null && !allSubQueries.contains(parent)) {
            alreadyEvaluated = false;
         }
      }

      ColumnOperand[] subqueryColumns = null;
      List<ColumnOperand[]> valueItems = null;
      // Starts at TRUE when nothing is evaluated yet and at null otherwise; if no stage below
      // changes it, resolveBoolean returns TRUE at once and no propagation is built.
      Boolean evalResult = alreadyEvaluated ? null : Boolean.TRUE;
      final Operand leftOperand = this.getLeft();
      final Operand rightOperand = this.getRight();

      if (this.isSubquery()) {
         InProcessor sqp = null;

         // Only a column IN subquery or a tuple IN tuple-subquery gets a processor; other shapes
         // leave sqp null and fall through to substitution.
         if (rightOperand instanceof SubqueryOperand && leftOperand instanceof ColumnOperand) {
            sqp = new SubqueryInProcessor(this, parent, knownColumns, env, correlated, alreadyEvaluated);
         } else if (rightOperand instanceof TupleSubqueryOperand && leftOperand instanceof TupleOperand) {
            sqp = new TupleSubqueryInProcessor(this, parent, knownColumns, env, correlated, alreadyEvaluated);
         }

         if (sqp != null) {
            CriteriaResult sqResult = sqp.process(leftOperand, rightOperand);
            // A non-null result is complete; otherwise the processor's evaluated flag, result,
            // columns and value groups feed the propagation built further down.
            if (sqResult != null) return sqResult;
            alreadyEvaluated = sqp.isEvaluated();
            evalResult = sqp.getResult();
            subqueryColumns = sqp.getColumns();
            valueItems = sqp.getValueGroups();
         }
      } else if (isIn()) {
         InProcessor p = null;
         // Plain IN lists use a value-list processor for a single column and a tuple-list
         // processor for tuples; any other shape is left to substitution.
         if(leftOperand instanceof ColumnOperand && rightOperand instanceof TupleOperand) {
            p = new ValueListInProcessor(this, parent, knownColumns, env, correlated, alreadyEvaluated);
         } else if(leftOperand instanceof TupleOperand && rightOperand instanceof TupleOperand) {
            p = new TupleListInProcessor(this, parent, knownColumns, env, correlated, alreadyEvaluated);
         }

         if(p != null) {
            CriteriaResult sr = p.process(leftOperand, rightOperand);
            if(sr != null){
               return sr;
            }
            alreadyEvaluated = p.isEvaluated();
            evalResult = p.getResult();
            subqueryColumns = p.getColumns();
            valueItems = p.getValueGroups();
         }
      }
      ComparisonCriteria criteria = (ComparisonCriteria)getCriteria();
      boolean multiple=false;
      // Substitution runs only for simple comparisons not yet evaluated. The outer-reference step
      // may return null for a NULL outer value, and the known-value step passes that null through.
      if (!alreadyEvaluated && isSimpleComparison()) {
         criteria = substituteOuterRefs(criteria, outerColumns);
         criteria = substituteKnownValues(criteria, knownColumns);
         // Both substitution steps return the same instance when nothing changed, so an identity
         // test detects a rewrite; a rewritten criteria counts as evaluated.
         if (criteria != getCriteria()) {
            alreadyEvaluated = true;
            // A rewritten criteria that is still an IN can match more than one row, which the
            // result records as multiple.
            if(criteria != null && criteria.getOperator() != null && criteria.getOperator() == ComparisonOperator.IN){
               multiple = true;
            }
            // A null criteria means a NULL outer reference made the comparison impossible, giving
            // FALSE; otherwise null is passed on so resolveBoolean decides.
            evalResult = criteria == null ? Boolean.FALSE : null;
         }
      }
      
      evalResult = resolveBoolean(evalResult, parent, env);

      // A comparison known to be TRUE constrains nothing, so no propagation is built for it.
      Propagation propagation = (evalResult != null && evalResult.equals(Boolean.TRUE)) ? null
            : buildPropagation(parent, knownColumns, env, subqueryColumns, valueItems);
      
      return new CriteriaResult(alreadyEvaluated, ExpressionConverter.getInstance().convert(criteria), evalResult, propagation, multiple, env);
   }

   /**
    * Returns a non-null start value unchanged. Otherwise two constant non-parameter operands are
    * evaluated directly, and a constant column on one side is checked against the query's bound
    * statistic; when neither applies the result stays null.
    */
   private Boolean resolveBoolean(Boolean initValue, SelectQuery sq, EvaluationContext env) {
      Boolean evalResult = null;
      ColumnOperand col = null;

      final Operand leftOperand = this.getLeft();
      final Operand rightOperand = this.getRight();

      if (initValue != null) {
         return initValue;
      } else if (rightOperand.isConstant() && leftOperand.isConstant() && !(rightOperand instanceof ParameterOperand)
            && !(leftOperand instanceof ParameterOperand)) {
         try {
            // Anything but BooleanValue.TRUE, UNKNOWN included, becomes FALSE; an exception during
            // evaluation is swallowed and leaves the result null.
            evalResult = getValue(null) == BooleanValue.TRUE
                  ? Boolean.TRUE : Boolean.FALSE;
         } catch (Exception e) {
         }
      } else if (rightOperand.isConstant() && rightOperand instanceof ColumnOperand) {
         col = (ColumnOperand) rightOperand;
      } else if (leftOperand.isConstant() && leftOperand instanceof ColumnOperand) {
         col = (ColumnOperand) leftOperand;
      }

      // deal with >= and <= boundary statistic
      if (col != null) {
         BoundStatistic st = env.getStatistics().getBoundStatistic(sq);

         // A >= over an inclusive lower bound, or a <= over an inclusive upper bound, on a column
         // the statistic covers is treated as already met, so the result is fixed to TRUE both
         // here and on the condition.
         if (st != null && st.covers(col.getQualifiedName()) && ((getOperator() == ComparisonOperator.BIGGER_EQUAL && st.isLowerBoundInclusive())
               || (getOperator() == ComparisonOperator.SMALLER_EQUAL && st.isUpperBoundInclusive()))) {
            evalResult = Boolean.TRUE;
            setResult(BooleanValue.TRUE);
         }
      }

      return evalResult;
   }

   /**
    * Replaces each outer-reference operand found in outRefs with its current value as a literal.
    * Returns null when such a value is NULL and the operator is not null-safe, a new criteria when
    * something was replaced, and the given instance otherwise.
    */
   private ComparisonCriteria substituteOuterRefs(ComparisonCriteria crit, OuterReferences outRefs) throws Exception {
      Expression left = crit.getLeftExpression();
      Expression right = crit.getRightExpression();
      ComparisonOperator operator = crit.getOperator();
      // IS [NOT] DISTINCT FROM compares with NULL too
      final boolean nullSafe = operator == ComparisonOperator.DISTINCT_FROM || operator == ComparisonOperator.NOT_DISTINCT_FROM;
      // handle the left oper becomming a constant
      final Operand leftOperand = getLeft();
      if (leftOperand instanceof OuterReference) {
         OuterReference tgt = (OuterReference) leftOperand;
         if (outRefs.contains(tgt)) {
            Value value = leftOperand.getValue(null);
            // An ordinary comparison with NULL can never be TRUE, so null is returned and
            // buildResult turns it into FALSE; IS [NOT] DISTINCT FROM keeps the NULL as a literal.
            if(value.isNull() && !nullSafe){
               return null;
            }else{
               left = new ColumnDefault(new Literal(value.getType(), value.getObject(), null));
               // Clearing crit marks that a new criteria has to be built from left and right at
               // the end.
               crit = null;
            }
         }
      }
      final Operand rightOperand = getRight();
      if (rightOperand instanceof OuterReference) {
         OuterReference tgt = (OuterReference) rightOperand;
         if (outRefs.contains(tgt)) {
            Value value = rightOperand.getValue(null);
            if(value.isNull() && !nullSafe){
               return null;
            }else{
               right = new ColumnDefault(new Literal(value.getType(), value.getObject(), null));
               crit = null;
            }
         }
      }
      // Example: "t.a = outer.b" with outer.b currently 5 becomes the new criteria "t.a = 5"; with
      // no replacement the same instance is returned, which buildResult detects by identity.
      return crit != null ? crit : new ComparisonCriteria(left, operator, right);
   }

   /**
    * Maps both sides through knownColumns; when either side cannot be mapped the criteria is
    * returned as given, and a null criteria or an empty mapping also comes back unchanged.
    */
   private ComparisonCriteria substituteKnownValues(ComparisonCriteria crit, ColumnMapping knownColumns) {
      if (crit == null){
         return null;
      }
      if (knownColumns == null || knownColumns.size() == 0) {
         return crit;
      }
      // both operands must be replaceable, otherwise the criteria stays as it is
      Expression left = substituteOperand(getLeft(), crit.getLeftExpression(), knownColumns);
      if (left == null){
         return crit;
      }
      Expression right = substituteOperand(getRight(), crit.getRightExpression(), knownColumns);
      if (right == null) {
         return crit;
      }
      return new ComparisonCriteria(left, crit.getOperator(), right);
   }

   /**
    * A constant column or a constant tuple keeps its existing expression, and a non-constant
    * column becomes a ColumnRef to the column it is mapped to. An unmapped column or any other
    * operand kind gives null. Example: with a.x mapped to b.y, "a.x = 3" becomes "b.y = 3".
    */
   private Expression substituteOperand(Operand operand, Expression oper, ColumnMapping knownColumns) {
      if (operand instanceof ColumnOperand) {
         if (operand.isConstant()) {
            return oper;
         }
         ColumnOperand tgt = (ColumnOperand) operand;
         if (!knownColumns.containsKey(tgt)) {
            return null;
         }
         ColumnOperand referred = knownColumns.get(tgt);
         return new ColumnRef(referred.getTable(), referred.getColumnName());
      } else if (operand instanceof TupleOperand) {
         if (operand.isConstant()) {
            return oper;
         }
      }
      return null;
   }

   /*
    * Adds one criteria info holding an IN criteria over the given batch of value groups.
    */
   private void addInValueGroup(SelectQuery q, List<CriteriaInfo> result, Expression[] criterionExps, ColumnOperand[] subqueryColumns,
         List<Expression[]> valueItems, List<ColumnOperand[]> propagationColumns, boolean alreadyEvaluated, Boolean evalResult,
         EvaluationContext env) throws Exception {

      // The propagation is built without a known-columns mapping, and it is null when no column
      // operands came with this batch.
      ComparisonCriteria criteria = buildInCriteria(criterionExps, valueItems);
      Propagation propagation = buildInPropagation(q, subqueryColumns, propagationColumns, null, env);
      
      // Every batch entry is created with the multiple flag set, because one IN criteria can match
      // several rows.
      CriteriaInfo criteriaInfo = new CriteriaInfo(alreadyEvaluated, ExpressionConverter.getInstance().convert(criteria), evalResult,
            true, propagation);
      result.add(criteriaInfo);
   }

   /**
    * Builds one equality propagation per value group and unions them, since a row matching any one
    * group satisfies the IN. Groups without a propagation are skipped, and null comes back when no
    * columns or groups are given or no group yields one.
    */
   private Propagation buildInPropagation(SelectQuery q, ColumnOperand[] columnItems, List<ColumnOperand[]> valueItems, ColumnMapping knownColumns,
         EvaluationContext env) throws Exception {
        
      if (columnItems == null || columnItems.length == 0 || valueItems == null || valueItems.isEmpty()) {
         return null;
      }
      Propagation propagation = null;
      for (ColumnOperand[] values : valueItems) {
         Propagation eqProp = buildEqualityPropagation(q, columnItems, values, knownColumns, env);
         if (eqProp != null) {
            propagation = propagation == null ? eqProp
                  : PropagationMerger.union(propagation, eqProp, PropagationKind.ValuePropagation,
                        env.getMergeContext());
         }
      }
      return propagation;
   }

   /**
    * One column gives "c IN (v1, v2)" using the first item of each group. Several columns wrap
    * both sides in lists: columns (a, b) with groups (1, 2) and (3, 4) give "(a, b) IN ((1, 2),
    * (3, 4))". The group references are copied into a new array.
    */
   private static ComparisonCriteria buildInCriteria(Expression[] columnsAsOperand, List<Expression[]> valueGroups) {
      final boolean hasWrapper = columnsAsOperand.length > 1;
      Expression[] oper = new Expression[valueGroups.size()];
      for (int i = 0; i < valueGroups.size(); i++) {
         Expression[] value = valueGroups.get(i);
         oper[i] = hasWrapper ? new ExpressionList(value) : value[0];
      }
      Expression left = hasWrapper ? new ExpressionList(columnsAsOperand) : columnsAsOperand[0];
      ExpressionList right = new ExpressionList(oper);
      return new ComparisonCriteria(left, ComparisonOperator.IN, right);
   }

   /**
    * Returns null when there are no groups or the first group is null or empty. Batched input
    * becomes IN criteria of at most getBatchSize groups each; other input becomes one equality
    * conjunction per group. Each entry carries the given evaluated flag and result.
    */
   CriteriaResult buildMultiValueResult(SelectQuery sq, InCriterionInfo criterionInfo, Expression[] criterionColumns,
         ColumnOperand[] subqueryColumns, List<Expression[]> valueGroups, List<ColumnOperand[]> valueGroupColumns,
         boolean alreadyEvaluated, Boolean evalResult, EvaluationContext env)
         throws Exception {

      if (valueGroups == null || valueGroups.isEmpty() || valueGroups.get(0) == null
            || valueGroups.get(0).length == 0) {
         return null;
      }
      List<CriteriaInfo> cinfos = new ArrayList<CriteriaInfo>();
      boolean isUnique = criterionInfo.isUnique();
      if (criterionInfo.isBatched()) {
         List<Expression[]> valueItems = new ArrayList<Expression[]>();
         // Group columns are kept only when there is exactly one per value group; otherwise the
         // list is null and the batches get no propagation.
         List<ColumnOperand[]> grColumnItems = valueGroupColumns != null && valueGroupColumns.size() == valueGroups.size()
               ? new ArrayList<ColumnOperand[]>()
               : null;
         for (int i = 0; i < valueGroups.size(); i++) {
            valueItems.add(valueGroups.get(i));
            if (grColumnItems != null) {
               grColumnItems.add(valueGroupColumns.get(i));
            }
            // With a batch size of 2 and five groups this emits criteria with 2, 2 and 1 groups,
            // the last flushed after the loop. With a batch size of -1 the size is never reached,
            // so every group ends up in the single final criteria.
            if (valueItems.size() == criterionInfo.getBatchSize()) {
               addInValueGroup(sq, cinfos, criterionColumns, subqueryColumns, valueItems, grColumnItems,
                     alreadyEvaluated, evalResult, env);
               // buildInCriteria has already copied the group references into its own array, so
               // the list can be cleared and refilled for the next batch.
               valueItems.clear();
               if (grColumnItems != null) {
                  grColumnItems.clear();
               }
            }
         }
         if (!valueItems.isEmpty()) {
            addInValueGroup(sq, cinfos, criterionColumns, subqueryColumns, valueItems, grColumnItems,
                  alreadyEvaluated, evalResult, env);
         }
      } else {
         for (int i = 0; i < valueGroups.size(); i++) {
            Expression[] valueItems = valueGroups.get(i);
            ColumnOperand[] grColumnsItems = valueGroupColumns != null && valueGroupColumns.size() > i
                  ? valueGroupColumns.get(i)
                  : null;
            // Every group, and its column array when present, has to match the column count; a
            // mismatch fails with a wrapped ParseException.
            if (valueItems.length != criterionColumns.length
                  || grColumnsItems != null && grColumnsItems.length != criterionColumns.length) {
               throw ErrorUtils
                     .wrap(new ParseException("Number of items in the IN clause value group should be the same as the number of arguments in criteria."));
            }
            Criteria crit = null;
            Expression l = criterionColumns[0];
            Expression r = valueItems[0];
            // Example: columns (a, b) with the group (1, 2) give "a = 1 AND b = 2", each further
            // column AND-ed onto the chain.
            crit = new ComparisonCriteria(l, ComparisonOperator.EQUAL, r);
            for (int col = 1; col < criterionColumns.length; col++) {
               l = criterionColumns[col];
               r = valueItems[col];
               ComparisonCriteria subCrit = new ComparisonCriteria(l, ComparisonOperator.EQUAL, r);
               crit = new CompoundCriteria(crit, LogicalOperator.And, subCrit);
            }
            Propagation propagation = buildEqualityPropagation(sq, subqueryColumns, grColumnsItems, null,
                  env);
            CriteriaInfo criteriaInfo = new CriteriaInfo(alreadyEvaluated, ExpressionConverter.getInstance().convert(crit), evalResult,
                  true, propagation);
            cinfos.add(criteriaInfo);
         }
      }
      // Since && binds tighter than ||, the result is multiple when the info is unique and the
      // batch size is -1 or above 1, or when no subquery columns exist and the query has a bound
      // statistic.
      final boolean isMultiple = isUnique && (criterionInfo.getBatchSize() == -1
            || criterionInfo.getBatchSize() > 1) || (subqueryColumns == null && env.getStatistics().getBoundStatistic(sq) != null);
      return new CriteriaResult(cinfos, isMultiple, env);
   }

   /**
    * Returns null when propagation is disabled for the query. IN results with columns and value
    * groups go through buildInPropagation. Otherwise only a comparison of two column operands
    * where one side is a non-parameter constant yields a propagation; when both are constants the
    * right one is taken as the constant.
    */
   Propagation buildPropagation(SelectQuery q, ColumnMapping knownColumns, EvaluationContext env, ColumnOperand[] subqueryColumns,
         List<ColumnOperand[]> valueItems) throws Exception {
      if(!env.getStatistics().isPropagationEnabled(q)){
         return null;
      }
      if (subqueryColumns != null && valueItems != null) {
         return buildInPropagation(q, subqueryColumns, valueItems, knownColumns, env);
      }
      ColumnOperand columnItem = null;
      ColumnOperand constant = null;
      if (this.getLeft() instanceof ColumnOperand && this.getRight() instanceof ColumnOperand) {
         ColumnOperand left = (ColumnOperand) this.getLeft();
         ColumnOperand right = (ColumnOperand) this.getRight();

         if (right.isConstant() && !(right instanceof ParameterOperand)) {
            columnItem = left;
            constant = right;
         } else if (left.isConstant() && !(left instanceof ParameterOperand)) {
            columnItem = right;
            constant = left;
         }
      }

      if (constant == null) {
         return null;
      }

      BoundStatistic statistic = null;
      // Only range operators look for a bound statistic, so equality and other operators always
      // get a plain column select.
      if (isRangeOperator(this.getOperator())) {
         statistic = findBoundStatistic(this.getOperator(), q, columnItem, constant, env);
      }
      return buildComparisonPropagation(columnItem, constant, knownColumns, env, this.getOperator(),
            statistic);
   }

   /**
    * Pairs each column with the value at the same index and intersects the equality propagations,
    * because every column of a tuple has to match. A missing value gives a null propagation for
    * that column, and a null at any step makes the whole result null.
    */
   private Propagation buildEqualityPropagation(SelectQuery q, ColumnOperand[] columnItem, ColumnOperand[] value, ColumnMapping knownColumns,
         EvaluationContext env) throws Exception {
      if (columnItem == null || columnItem.length == 0 || !env.getStatistics().isPropagationEnabled(q)) {
         return null;
      }
      Propagation propagation = null;
      for (int i = 0; i < columnItem.length; i++) {
         Propagation eqProp = buildComparisonPropagation(columnItem[i], value != null && value.length > i ? value[i] : null, knownColumns, env,
               ComparisonOperator.EQUAL, null);
         propagation = propagation == null ? eqProp
               : PropagationMerger.intersect(propagation, eqProp, PropagationKind.ValuePropagation,
                     env.getMergeContext());
         if (propagation == null){
            return null;
         }
      }
      return propagation;
   }

   /**
    * Builds a propagation that selects the column under a single constraint comparing it with the
    * constant, after mapping the column through knownColumns when it is mapped. A null or
    * non-constant constant gives null.
    */
   static Propagation buildComparisonPropagation(ColumnOperand column, ColumnOperand constant, ColumnMapping knownColumns, EvaluationContext env,
         ComparisonOperator comparisonOper, BoundStatistic statistic) {

      Propagation prop = null;
      if (constant != null && constant.isConstant()) {
         ColumnSelect value = new ColumnSelect(constant, env.getDialect());
         ValueConstraint valueComp = new ValueConstraint(value, comparisonOper,
               PropagationKind.ValuePropagation);

         ConstraintList constraints = new ConstraintList();
         constraints.add(valueComp);

         if (knownColumns != null && knownColumns.containsKey(column)) {
            column = knownColumns.get(column);
         }

         // With a statistic, the column select is a bounded one, and the statistic applies its
         // bound with the flag true for > and >= and false for < and <=.
         ColumnSelect select = statistic == null ? new ColumnSelect(column, env.getDialect())
               : new BoundedColumnSelect(column, env.getDialect());
         if (statistic != null) {
            statistic.applyBound((BoundedColumnSelect) select,
                  comparisonOper == ComparisonOperator.BIGGER_EQUAL
                        || comparisonOper == ComparisonOperator.BIGGER);
         }

         SelectConstraint where = new SelectConstraint(select, constraints);

         prop = new Propagation(select, where, env);
      }
      return prop;
   }

   /**
    * Row evaluation goes entirely to the matcher chosen in the constructor; evaluateValues goes
    * through this method as well.
    */
   @Override
   protected Value compareValues(Value left, Value right) {
      return this.matcher.evaluate(left, right);
   }

   @Override
   protected Value evaluateValues(Value left, Value right) {
      return this.compareValues(left, right);
   }

   /**
    * Returns the query's bound statistic only when the column belongs to the query alias, or has
    * no table, and is the statistic's lower-bound column for > or >=, or its upper-bound column
    * for < or <=. For example, "t.price >= 10" in a query aliased t with lower-bound column price
    * returns the statistic.
    */
   private BoundStatistic findBoundStatistic(ComparisonOperator oper, SelectQuery sq, ColumnOperand columnItem, ColumnOperand constant, EvaluationContext env) {
      if (columnItem == null || constant == null) {
         return null;
      } else if (columnItem.getTable() != null && !NameUtils.equalsName(columnItem.getTable().getName(), sq.getAlias())) {
         return null;
      }
      BoundStatistic statistic = env.getStatistics().getBoundStatistic(sq);
      if (statistic == null) {
         return null;
      }
      boolean columnMatch = (oper == ComparisonOperator.BIGGER || oper == ComparisonOperator.BIGGER_EQUAL)
            && NameUtils.equalsName(statistic.getLowerBoundColumn(), columnItem.getColumnName());
      if (columnMatch) {
         return statistic;
      }
      columnMatch = (oper == ComparisonOperator.SMALLER || oper == ComparisonOperator.SMALLER_EQUAL)
            && NameUtils.equalsName(statistic.getUpperBoundColumn(), columnItem.getColumnName());
      return columnMatch ? statistic : null;
   }

   private boolean isRangeOperator(ComparisonOperator oper) {
      return oper == ComparisonOperator.BIGGER_EQUAL || oper == ComparisonOperator.BIGGER || oper == ComparisonOperator.SMALLER_EQUAL || oper == ComparisonOperator.SMALLER;
   }

   /**
    * Evaluates CONTAINS through a function invoker and reports TRUE only when the function result
    * compares equal to TRUE.
    */
   static class ContainsMatcher extends ComparisonMatcher {
      private FunctionInvoker invoker;
      private SqlFunction function;

      private ContainsMatcher() {
      }

      @Override
      public void initOperands(Operand left, Operand right) throws Exception {
         // The context is already set when init calls this method, so the function can take its
         // function context from it.
         super.initOperands(left, right);
         this.invoker = new DefaultFunctionInvoker();
         this.function = new ContainsFunction(this.context.getFunctionContext());
      }

      @Override
      protected BooleanValue match(Value left, Value right, EvaluationContext env) {
         try {
            Object value = this.invoker.invoke(this.function,
                  new Object[] { left.getObject(), right.getObject() });
            ObjectValue compared = new ObjectValue(value, null);
            // The raw function result is wrapped so it can be compared with BooleanValue.TRUE; any
            // other result, or any exception from the call, becomes FALSE.
            return compared.compareTo(BooleanValue.TRUE, env) == 0
                  ? BooleanValue.TRUE : BooleanValue.FALSE;
         } catch (Exception ex) {
            return BooleanValue.FALSE;
         }
      }
   }

   /**
    * Handles IN and (NOT) DISTINCT FROM against a subquery result; the two DISTINCT variants are
    * null-safe, and DISTINCT_FROM inverts containment.
    */
   static class SubqueryMatcher extends InListMatcher {
      private final boolean distinct;

      public SubqueryMatcher(ComparisonOperator operator) {
         super(operator.equals(ComparisonOperator.NOT_DISTINCT_FROM) || operator.equals(ComparisonOperator.DISTINCT_FROM));
         this.distinct = operator.equals(ComparisonOperator.DISTINCT_FROM);
      }

      @Override
      protected boolean containsValue(Value left, Value right, EvaluationContext env) {
         // The right value has to be a SubqueryValue. Example: DISTINCT_FROM with the value
         // present gives true != true, so containment is false and match returns FALSE.
         return this.distinct != ((SubqueryValue)right).contains(left);
      }
   }

   /**
    * Null-safe equality: NULL operands are not short-circuited, so they reach the list lookup or
    * compareTo.
    */
   static class NotDistinctFromMatcher extends InListMatcher {
      public NotDistinctFromMatcher() {
         super(true);
      }

      @Override
      protected boolean hasNullOperand(Value left, Value right) {
         return false;
      }

      @Override
      protected boolean containsValue(Value left, Value right, EvaluationContext env) {
         if (right instanceof ListValue) {
            return super.containsValue(left, right, env);
         } else {
            // A non-list right value is compared directly, and an equal comparison counts as
            // contained.
            return left.compareTo(right, env) == 0;
         }
      }
   }

   /**
    * Its parent is null-safe, so its match returns only TRUE or FALSE, and inverting it never has
    * to handle UNKNOWN.
    */
   static class DistinctFromMatcher extends NotDistinctFromMatcher {
      private DistinctFromMatcher() {
      }

      @Override
      protected BooleanValue match(Value left, Value right, EvaluationContext env) {
         return super.match(left, right, env) == BooleanValue.TRUE ? BooleanValue.FALSE : BooleanValue.TRUE;
      }
   }

   /**
    * Same comparison as NotEqualMatcher, but NULL operands go on to compareTo instead of producing
    * UNKNOWN.
    */
   static class IsNotMatcher extends NotEqualMatcher {
      private IsNotMatcher() {
      }

      @Override
      protected boolean hasNullOperand(Value left, Value right) {
         return false;
      }
   }

   /**
    * Same comparison as EqualMatcher, but NULL operands go on to compareTo instead of producing
    * UNKNOWN.
    */
   static class IsMatcher extends EqualMatcher {
      private IsMatcher() {
      }

      @Override
      protected boolean hasNullOperand(Value left, Value right) {
         return false;
      }
   }

   /**
    * Not null-safe, so a NULL operand still gives UNKNOWN; once both operands are non-null, the
    * inverted containment makes the result only TRUE or FALSE.
    */
   static class NotInMatcher extends InListMatcher {
      public NotInMatcher() {
         super(false);
      }

      @Override
      protected BooleanValue match(Value left, Value right, EvaluationContext env) {
         return this.containsValue(left, right, env) ? BooleanValue.FALSE : BooleanValue.TRUE;
      }
   }

   /**
    * Tests membership of the left value in a list value; a right value that is not a ListValue is
    * never considered to contain it.
    */
   static class InListMatcher extends ComparisonMatcher {
      private final boolean nullSafe;

      public InListMatcher(boolean nullSafe) {
         this.nullSafe = nullSafe;
      }

      @Override
      protected boolean hasNullOperand(Value left, Value right) {
         // Null-safe matchers skip the NULL short-circuit so NULL operands reach containsValue.
         return !this.nullSafe && super.hasNullOperand(left, right);
      }

      protected boolean containsValue(Value left, Value right, EvaluationContext env) {
         if (right instanceof ListValue) {
            ListValue rightList = (ListValue) right;
            return rightList.contains(left, env);
         } else {
            return false;
         }
      }

      /**
       * A value that is not found is UNKNOWN only for a non-null-safe match against a subquery
       * value that contains NULL; every other miss is FALSE. Example: 3 IN a subquery holding (1,
       * NULL) gives UNKNOWN, while 3 IN a subquery holding (1, 2) gives FALSE.
       */
      @Override
      protected BooleanValue match(Value left, Value right, EvaluationContext env) {
         if (this.containsValue(left, right, env)) {
            return BooleanValue.TRUE;
         } else if (this.nullSafe
               || !(right instanceof SubqueryValue && ((SubqueryValue) right).containsNull())) {
            return BooleanValue.FALSE;
         }
         return BooleanValue.UNKNOWN;
      }
   }

   /**
    * Translates a LIKE pattern into an anchored regular expression, compiled once at bind time for
    * a constant pattern and again on every match otherwise.
    */
   static class LikeMatcher extends ComparisonMatcher {
      private Pattern pattern;
      private final String escape;
      private boolean patternCompiled;

      public LikeMatcher(String escape) {
         this.escape = escape;
      }

      private String escapeRegex(String s) {
         return specialCharPattern.matcher(s).replaceAll("\\\\$0");
      }

      /**
       * Percent becomes ".*", underscore becomes ".", square brackets pass through unchanged so
       * they still form a regex character class, and every other character is escaped. With the
       * default backslash escape, "a\%b_" becomes "^a%b.$".
       */
      private String toRegex(String s) {
         boolean hasEscape = (this.escape != null && this.escape.length() > 0);
         int escLength = hasEscape ? this.escape.length() : 0;
         StringBuilder pattern = new StringBuilder();
         int i = 0;
         int len = s.length();

         String r;
         while (i < len) {
            step: {
               // An escape is only recognised where the whole escape string still fits in the
               // remaining input, which also allows escapes longer than one character.
               if (hasEscape && i + escLength <= len) {
                  String sub = s.substring(i);
                  if (StringUtils.startsWith(sub, this.escape, false)) {
                     if (i + escLength * 2 <= len) {
                        sub = s.substring(i + escLength);
                        if (StringUtils.startsWith(sub, this.escape, false)) {
                           // A doubled escape stands for one literal copy of the escape string.
                           r = this.escapeRegex(this.escape);
                           // Backslash is not in specialCharPattern, so escapeRegex leaves it
                           // bare; it is doubled here so the regex matches a literal backslash
                           // instead of escaping the next character.
                           if ("\\".equals(this.escape) && r.equals(this.escape)) {
                              pattern.append("\\\\");
                           } else {
                              pattern.append(r);
                           }

                           i += escLength * 2;
                           break step;
                        }
                     }

                     // A single escape makes the next character literal; an escape at the very end
                     // of the pattern is dropped and nothing is appended for it.
                     i += escLength;
                     if (i < len) {
                        r = s.substring(i, i + 1);
                        String esc = this.escapeRegex(r);
                        if ("\\".equals(r) && esc.equals(r)) {
                           pattern.append("\\\\");
                        } else {
                           pattern.append(esc);
                        }

                        ++i;
                     }
                     break step;
                  }
               }

               char c = s.charAt(i);
               if (c == '%') {
                  pattern.append(".*");
               } else if (c == '_') {
                  pattern.append(".");
               } else if (c != '[' && c != ']') {
                  r = s.substring(i, i + 1);
                  String esc = this.escapeRegex(r);
                  if ("\\".equals(r) && esc.equals(r)) {
                     pattern.append("\\\\");
                  } else {
                     pattern.append(esc);
                  }
               } else {
                  pattern.append(c);
               }

               ++i;
            }
         }

         // The anchors tie the regex to the whole value, start to end.
         pattern.insert(0, "^");
         pattern.append("$");
         return pattern.toString();
      }

      @Override
      public void initOperands(Operand left, Operand right) throws Exception {
         // Only a constant right operand can be compiled here; for any other operand
         // patternCompiled stays false and match compiles from each row's right value.
         if (right.isConstant()) {
            this.compilePattern(right.getValue(null));
            this.patternCompiled = true;
         }

      }

      /**
       * A missing or NULL pattern leaves pattern null, which makes match return UNKNOWN.
       */
      private void compilePattern(Value value) {
         if (value == null || value.isNull()) {
            this.pattern = null;
            return;
         }
         String s = value.getObject().toString();
         String patternStr = this.toRegex(s);
         // DOTALL lets "." and ".*" match line breaks too, and case-insensitivity follows the
         // evaluation context, which init sets before initOperands runs.
         int flags = Pattern.DOTALL;
         if (this.getContext().isCaseInsensitive()) {
            flags |= Pattern.CASE_INSENSITIVE;
         }

         this.pattern = Pattern.compile(patternStr, flags);
      }

      @Override
      protected boolean hasNullOperand(Value left, Value right) {
         // Only a NULL left value short-circuits; a NULL right pattern reaches match and yields
         // UNKNOWN there.
         return left.isNull();
      }

      @Override
      protected BooleanValue match(Value left, Value right, EvaluationContext env) {
         if (!this.patternCompiled) {
            this.compilePattern(right);
         }

         // Null here means the pattern value was missing or NULL.
         if (this.pattern == null) {
            return BooleanValue.UNKNOWN;
         }

         return this.pattern.matcher(left.getObject().toString()).matches()
               ? BooleanValue.TRUE : BooleanValue.FALSE;
      }
   }

   /**
    * Always FALSE, even for NULL operands, because the NULL short-circuit is turned off.
    */
   static class FalseMatcher extends ComparisonMatcher {
      private FalseMatcher() {
      }

      @Override
      protected boolean hasNullOperand(Value left, Value right) {
         return false;
      }

      @Override
      protected BooleanValue match(Value left, Value right, EvaluationContext env) {
         return BooleanValue.FALSE;
      }
   }

   /**
    * Keeps the NULL short-circuit, so it gives UNKNOWN whatever the operands are.
    */
   static class FallbackMatcher extends ComparisonMatcher {
      private FallbackMatcher() {
      }

      @Override
      protected BooleanValue match(Value left, Value right, EvaluationContext env) {
         return BooleanValue.UNKNOWN;
      }
   }

   /**
    * The sign of compareTo decides; for example a compareTo result of 0 or below gives TRUE.
    */
   static class SmallerEqualMatcher extends ComparisonMatcher {
      private SmallerEqualMatcher() {
      }

      @Override
      protected BooleanValue match(Value left, Value right, EvaluationContext env) {
         return left.compareTo(right, env) <= 0 ? BooleanValue.TRUE : BooleanValue.FALSE;
      }
   }

   static class SmallerMatcher extends ComparisonMatcher {
      private SmallerMatcher() {
      }

      @Override
      protected BooleanValue match(Value left, Value right, EvaluationContext env) {
         return left.compareTo(right, env) < 0 ? BooleanValue.TRUE : BooleanValue.FALSE;
      }
   }

   /**
    * Any nonzero compareTo result counts as not equal.
    */
   static class NotEqualMatcher extends ComparisonMatcher {
      private NotEqualMatcher() {
      }

      @Override
      protected BooleanValue match(Value left, Value right, EvaluationContext env) {
         return left.compareTo(right, env) == 0
               ? BooleanValue.FALSE : BooleanValue.TRUE;
      }
   }

   static class EqualMatcher extends ComparisonMatcher {
      private EqualMatcher() {
      }

      @Override
      protected BooleanValue match(Value left, Value right, EvaluationContext env) {
         return left.compareTo(right, env) == 0
               ? BooleanValue.TRUE : BooleanValue.FALSE;
      }
   }

   static class BiggerEqualMatcher extends ComparisonMatcher {
      private BiggerEqualMatcher() {
      }

      @Override
      protected BooleanValue match(Value left, Value right, EvaluationContext env) {
         return left.compareTo(right, env) >= 0 ? BooleanValue.TRUE : BooleanValue.FALSE;
      }
   }

   static class BiggerMatcher extends ComparisonMatcher {
      private BiggerMatcher() {
      }

      @Override
      protected BooleanValue match(Value left, Value right, EvaluationContext env) {
         return left.compareTo(right, env) > 0 ? BooleanValue.TRUE : BooleanValue.FALSE;
      }
   }

   /**
    * Shared frame for all matchers: a NULL check, a date-comparison flag decided once, and a match
    * step that subclasses supply.
    */
   abstract static class ComparisonMatcher {
      protected EvaluationContext context;
      /**
       * Records, as index 0 for the left operand and index 1 for the right, whether each operand
       * was constant at init.
       */
      private final boolean[] constantOperands;
      /**
       * Makes the date decision happen only on the first non-NULL evaluation; later calls reuse it
       * even if the value types differ.
       */
      private boolean firstCall;
      private boolean dateComparison;

      private ComparisonMatcher() {
         this.constantOperands = new boolean[]{false, false};
         this.firstCall = true;
      }

      protected EvaluationContext getContext() {
         return this.context;
      }

      protected boolean hasNullOperand(Value left, Value right) {
         return left.isNull() || right.isNull();
      }

      /**
       * Gives UNKNOWN when hasNullOperand says so; otherwise runs match, with the context's
       * date-comparison flag set for a DATE compared with a constant operand.
       */
      public ObjectValue evaluate(Value left, Value right) {
         if (this.hasNullOperand(left, right)) {
            return BooleanValue.UNKNOWN;
         } else {
            if (this.firstCall) {
               // a DATE compared against a constant operand
               this.dateComparison = left.getType() == Types.DATE && this.constantOperands[1] || right.getType() == Types.DATE && this.constantOperands[0];
               this.firstCall = false;
            }

            if (this.dateComparison) {
               // The previous flag is restored in finally, so the shared context keeps its setting
               // even when match throws.
               boolean oldValue = this.context.isDateComparison();
               this.context.setDateComparison(this.dateComparison);

               ObjectValue result;
               try {
                  result = this.match(left, right, this.context);
               } finally {
                  this.context.setDateComparison(oldValue);
               }

               return result;
            } else {
               return this.match(left, right, this.context);
            }
         }
      }

      protected abstract BooleanValue match(Value left, Value right, EvaluationContext env);

      /**
       * Sets the context before initOperands because ContainsMatcher and LikeMatcher read it
       * there; operand constancy is recorded afterwards and only read by evaluate.
       */
      public void init(EvaluationContext env, Operand left, Operand right) throws Exception {
         this.context = env;
         this.initOperands(left, right);
         this.constantOperands[0] = left.isConstant();
         this.constantOperands[1] = right.isConstant();
      }

      /**
       * Empty by default; subclasses override it to prepare state that depends on the operands.
       */
      public void initOperands(Operand left, Operand right) throws Exception {
      }
   }
}
