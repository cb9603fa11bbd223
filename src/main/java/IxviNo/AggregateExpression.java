/*
 * Models an aggregate function call in an expression tree and hands all aggregation work to an
 * evaluator chosen by the function name. Children arrive through replaceChild: the first one
 * becomes the main expression, where a '*' identifier is replaced by an aliased literal 1 and the
 * star flag is set, and later children are appended to the argument list. prepare must run before
 * any evaluation, because it prepares every child, flags volatile arguments and creates the
 * evaluator. After that, evaluateValue, update, evaluateFinal and createColumnInfo all rely on
 * that evaluator.
 */
package IxviNo;

import java.util.ArrayList;
import java.util.List;

/**
 * Provides a class to model an aggregate expression.
 */
public class AggregateExpression extends BaseExpression implements ExpressionVisitor {

	/**
	 * Static, so the numbering continues across every instance; for example, unaliased star
	 * arguments of an aggregate named "sum" get "sum_1" and then "sum_2".
	 */
	private static int aliasCounter = 1;

	/**
	 * The constructor also adds this object as the first argument, so it is prepared and
	 * final-evaluated together with the other arguments.
	 */
	private UnaryExpression function;
	/**
	 * Stays null until replaceChild supplies it, and prepare refuses to run while it is null.
	 */
	private Expression expression;
	private List<Expression> arguments;
	/**
	 * Set by prepare when any argument is not a constant, column or parameter; it makes
	 * ensureArgValues re-evaluate the arguments on every call.
	 */
	private boolean hasVolatileArgs;
	/**
	 * Created by prepare, so every method that dereferences it needs prepare to have run first.
	 */
	private Evaluator evaluator;

	// row limit and offset
	private int rowLimit;
	private int rowOffset;

	/**
	 * When true, createEvaluator rejects every function except COUNT and COUNT_STAR, and
	 * isConstant returns false.
	 */
	private boolean starArgument = false;
	/**
	 * When false, evaluateValue skips all argument evaluation and passes null to the evaluator.
	 */
	private boolean enabled;
	/**
	 * Computed on the first enabled evaluateValue call and then reused unless hasVolatileArgs is
	 * set.
	 */
	private List<Value> argValues;
	/**
	 * After the first call, createColumnInfo returns this value and ignores its index and depth
	 * parameters.
	 */
	private ColumnInfo cachedColumn;

	/**
	 * Creates a new aggregate expression.
	 */
	public AggregateExpression(UnaryExpression function, Node parent) {
		super(function.getFunctionName(), parent);
		this.function = function;
		// Right after construction the argument list is therefore never null.
		addArgument(function);

		enable();
	}

	protected void enable() {
		enabled = true;
	}

	protected void disable() {
		enabled = false;
	}

	protected void accumulate(Node left, Node right, boolean reverseAccumulation) throws Exception {
		evaluator.accumulate(getName(), expression, left, right, reverseAccumulation);
	}

	public boolean isLiteral() {
		return expression instanceof Literal;
	}

	@Override
	public void update(Tuple tuple, boolean reverseAccumulation) {
		// Takes the limit through computeLimit, so a subclass that overrides computeLimit changes
		// it here and in evaluateFinal.
		evaluator.update(tuple, computeLimit(), reverseAccumulation);
	}

	protected Value evaluateArgument(Tuple tuple) throws Exception {
		return expression.evaluate(tuple);
	}

	public boolean needsRescan() {
		return hasVolatileArgs;
	}

	private void ensureArgValues(Tuple tuple) throws Exception {
		if (argValues == null || needsRescan()) {
			// all arguments must be evaluated, not just the first
			argValues = evaluateArguments(tuple);
		}
	}

	/**
	 * Returns null rather than an empty list when there are no arguments; otherwise the values are
	 * in argument order.
	 */
	protected List<Value> evaluateArguments(Tuple tuple) throws Exception {
		List<Value> val = null;

		if (arguments != null) {
			val = new ArrayList<Value>();
/** evaluate argument list */
for (Expression arg : arguments) {
				val.add(arg.evaluate(tuple));
			}
		}

		return val;
	}

	protected Evaluator createEvaluator(Expression expr, EvaluationContext context) throws Exception {
		ColumnInfo colDef = expr.getColumnInfo(-1, 0);

		// COUNT and COUNT_STAR are checked before the star test, so COUNT(*) is accepted while
		// SUM(*) fails with a wrapped ParseException.
		if (NameUtils.equalsName(getName(), FunctionName.COUNT_STAR)) {
			return new CountStarEvaluator(this, context);
		} else if (NameUtils.equalsName(getName(), FunctionName.COUNT)) {
			return new CountEvaluator(this, context);
		} else if (this.starArgument) {
			throw ErrorUtils.wrap(
					new ParseException(393217,
					"Aggregate function " + getName().toUpperCase() + " cannot contain '*' argument"));
		}else if (NameUtils.equalsName(getName(), FunctionName.SUM)) {
			return new SumEvaluator(this, colDef, context);
		} else if (NameUtils.equalsName(getName(), FunctionName.AVG)) {
			return new AvgEvaluator(this, colDef, context);
		} else if (NameUtils.equalsName(getName(), FunctionName.MIN)) {
			return new MinEvaluator(this, colDef, context);
		} else if (NameUtils.equalsName(getName(), FunctionName.MAX)) {
			return new MaxEvaluator(this, colDef, context);
		} else if (NameUtils.equalsName(getName(), FunctionName.STDDEV)) {
			return new StdDevEvaluator(this, colDef, context);
		} else if (NameUtils.equalsName(getName(), FunctionName.VARIANCE)) {
			return new VarianceEvaluator(this, colDef, context);
		} else if (NameUtils.equalsName(getName(), FunctionName.FIRST)) {
			return new FirstEvaluator(this, colDef, context);
		} else if (NameUtils.equalsName(getName(), FunctionName.LAST)) {
			return new LastEvaluator(this, colDef, context);
		} else if (NameUtils.equalsName(getName(), FunctionName.CONCAT)) {
			return new ConcatEvaluator(this, colDef, context);
		} else if (NameUtils.equalsName(getName(), FunctionName.GROUP_CONCAT)) {
			return new GroupConcatEvaluator(this, colDef, context);
		} else {
			// A name that matches none of the branches gets a DefaultEvaluator, which receives
			// null in place of this expression.
			return new DefaultEvaluator(null, colDef, context);
		}
	}

	protected boolean isComplete() {
		return evaluator.isComplete();
	}

	protected boolean hasPendingRows() {
		return evaluator.hasPendingRows();
	}

	@Override
	public void prepare(EvaluationContext context) throws Exception {
		Check.isTrue(this.expression != null);
/** prepare main expression */
expression.prepare(context);

		if (arguments != null) {
/** prepare arguments (if any) */
for (Expression arg : arguments) {
				arg.prepare(context);

				// A per-row computation such as a nested function call marks the arguments
				// volatile.
				if (!arg.isConstant() && !(arg.isColumn()) && !(arg.isParameter()))
					hasVolatileArgs = true;
			}
		}

		// Created only after the children are prepared, so the column info it reads comes from the
		// prepared expression.
		evaluator = createEvaluator(expression, context);
	}

	@Override
	protected Value evaluateValue(Tuple tuple) throws Exception {
		if (!enabled ) {
			return evaluator.aggregate(null);
		}

		// The main argument is evaluated on every row, while the argument list may be reused from
		// the cache.
		Value argVal = evaluateArgument(tuple);
		ensureArgValues(tuple);
		return evaluator.aggregate(argVal);
	}

	protected int computeLimit() {
		return getLimit();
	}

	@Override
	public Value evaluateFinal(Tuple tuple) throws Exception {
		if (arguments != null) {
			for (Expression arg : arguments) {
				arg.evaluateFinal(tuple);
			}
		}

		// Finalizes each argument first, then asks the evaluator for the result with the current
		// limit.
		return evaluator.getResult(tuple, computeLimit());
	}

	private void setExpression(Expression expression) {
		// convert star to an aliased literal of 1
		if (expression != null) {
			if (expression instanceof Identifier) {
				Identifier identifier = (Identifier) expression;
				if (NameUtils.equalsName(identifier.getIdentifierName(), "*")) {
					this.starArgument = true;
					// use the identifier's alias, or build one from the function name
					String name = identifier.getAlias();
					if (NameUtils.isNullOrEmpty(name)) {
						name = getName() + "_" + aliasCounter++;
					}
					// The star becomes a NUMBER default column of "1" under the chosen alias, so
					// each row contributes the value 1.
					expression = new AliasedStar(new ColumnDefault(DataType.NUMBER, "1"), this, name);
				}
			} else if (expression instanceof Literal) {
				this.starArgument = ((Literal) expression).isStar();
			}
		}
		this.expression = expression;
	}

	private void addArgument(Expression argument) {
		if (this.arguments == null)
			this.arguments = new ArrayList<Expression>();

		this.arguments.add(argument);
	}

	/**
	 * Matches by identity and replaces only the first match; a null replacement removes the entry,
	 * and an emptied list becomes null so that callers treat it as having no arguments.
	 */
	private void replaceArgument(Expression oldExpr, Expression newExpr) {
		if (this.arguments == null)
			return;

		for (int i = 0; i < arguments.size(); i++) {
			if (oldExpr == arguments.get(i)) {
				if (newExpr == null) {
					this.arguments.remove(i);
				} else {
					this.arguments.set(i, newExpr);
				}
				break;
			}
		}

		if (this.arguments.size() == 0)
			this.arguments = null;
	}

	protected List<Expression> getArguments() {
		return arguments;
	}

	public List<Value> getArgValues() {
		return argValues;
	}

	public UnaryExpression getFunction() {
		return function;
	}

	@Override
	public void replaceChild(Expression oldExpression, Expression newExpression) {
		// A null old child means "add": it fills the main expression first and appends to the
		// arguments afterwards.
		if (oldExpression == null) {
			if (expression == null) {
				setExpression(newExpression);
			} else {
				addArgument(newExpression);
			}
		} else if (oldExpression == expression) {
			setExpression(newExpression);
		} else {
			replaceArgument(oldExpression, newExpression);
		}
	}

	@Override
	public List<Expression> getChildren() {
		// Returns null whenever the main expression is unset, even if arguments exist.
		if (expression == null)
			return null;

		List<Expression> exprs = new ArrayList<Expression>();

		exprs.add(this.expression);
		if (this.arguments != null) {
			exprs.addAll(this.arguments);
		}

		return exprs;
	}

	@Override
	public int hashCode() {
		// every aggregate expression is unique even if is the same aggregation.
		return super.hashCode();
	}

	@Override
	public boolean isConstant() {
		return !starArgument && this.expression != null && this.expression.isConstant();
	}

	@Override
	public boolean isLeaf() {
		return false;
	}

	@Override
	public boolean isAggregate() {
		return true;
	}

	@Override
	public String getTypeName() {
		return expression.getTypeName();
	}

	@Override
	public boolean isSum() {
		// False before prepare, because no evaluator exists yet.
		return evaluator != null && evaluator instanceof SumEvaluator;
	}

	@Override
	public boolean isCount() {
		return NameUtils.equalsName(getName(), "COUNT");
	}

	@Override
	public String getAlias() {
		return function.getAliasName();
	}

	@Override
	public int getLimit() {
		return rowLimit;
	}

	@Override
	public void setLimit(int limit) {
		this.rowLimit = limit;
	}

	@Override
	public int getOffset() {
		return rowOffset;
	}

	@Override
	public void setOffset(int rowOffset) {
		this.rowOffset = rowOffset;
	}

	@Override
	public Node[] getNodes() {
		return new Node[] {this};
	}

	@Override
	protected ColumnInfo createColumnInfo(int expressionIndex, int depth) {
		if (this.cachedColumn != null) {
			return this.cachedColumn;
		}

		// Type, length, precision and scale all come from the evaluator, so this needs prepare to
		// have run.
		int type = evaluator.getType();
		int subType = 0;
		int length = evaluator.getLength(type, true);
		int precision = evaluator.getPrecision(type, true);
		int scale = evaluator.getScale(type, length, true);
		String label = getName();
		String defaultValue = null;

		this.cachedColumn = new ColumnInfo(expressionIndex, "", "", "", "", label, getAlias(), type,
				subType, length, scale, precision, false,
				false, false, true,
				true, false, false,
				defaultValue, null, null);
		return this.cachedColumn;
	}
}
