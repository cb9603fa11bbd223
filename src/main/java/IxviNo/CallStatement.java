/*
 * Parses and runs a stored procedure call. The constructor skips the first token, resolves the
 * procedure name to a target through SelectQuery.lookup, then reads a comma-separated argument
 * list into ColumnRef entries. Each argument is a '?' marker, another parameter token, a bare
 * identifier or keyword, or a literal, and may be written as name = value. Bare literals and
 * unassigned named or identifier arguments are also added to the inherited parameterValues list.
 * execute delegates to the resolved procedure.
 */
package IxviNo;

public class CallStatement extends ExpressionContext {
	private ColumnList<Column> parameters;
	
	public CallStatement(BaseDialect dialect) {
		super(dialect);
	}
	
	public CallStatement(SqlParser parser, BaseDialect dialect) throws Exception {
		super(dialect);
		
		// Read the stored procedure name and its parameters.
		parser.advance();
		parseProcedureName(parser);
		// Must follow parseProcedureName, because both read from the same parser position.
		parseParameters(parser);
	}

	@Override
	public Object clone() {
		CallStatement statement = new CallStatement(null);
		statement.copyFrom(this);
		return statement;
	}

	@Override
	protected void copyFrom(ExpressionContext source) {
		super.copyFrom(source);
		CallStatement callStatement = (CallStatement) source;
		// A null list stays null, so getParameters on the copy still falls back to the inherited
		// list.
		parameters = callStatement.parameters == null ? null : (ColumnList<Column>) callStatement.parameters.clone();
	}

	@Override
	public void execute(ExecutionContext transaction) throws Exception {
		procedure.execute(transaction);
	}

	@Override
	public ColumnList<Column> getParameters() {
		if (parameters != null) return parameters;
		return super.getParameters();
	}

	protected void parseProcedureName(SqlParser parser) throws Exception {
		SelectQuery selectQuery = ColumnParser.parseQualifiedName(parser, dialect);
		// An empty qualified name means the input ended before a procedure name was found.
		if (StringUtils.isEmpty(selectQuery.getName())) {
			throw parser.error(MessageFormatter.format("Expected stored procedure name but statement ended prematurely."));
		}
		procedureName = selectQuery.getName();
		procedure = SelectQuery.lookup(selectQuery.getCatalog(), selectQuery.getSchema(), procedureName).getTarget();
	}

	protected void parseParameters(SqlParser parser) throws Exception {
		// With no tokens left, parameters stays null and getParameters returns the inherited list.
		if (parser.isEnd()) return;

		// A terminating token means the call has no parameters.
		if (parser.peek().isTerminator()) {
			parser.advance();
			return;
		}

		parameters = new ColumnList<Column>();
		while (!parser.isEnd()) {
			Expression column = null;
			Expression value = null;
			
			SqlToken token = parser.peek();
			if (token.type == SqlTokenType.Parameter) {
				if (token.is("?")) {
					// JDBC parameter syntax (?, ?, ...).
					column = ColumnParser.parseExpression(parser, this);
					value = parseParameterValue(parser);
					// Without a following '= value', the marker is the argument itself and has no
					// name; for example, CALL p(?) gives one ColumnRef with a null name.
					if (value == null) {
						value = column;
						column = null;
					}
				}
				else {
					// Named parameter syntax (@x, @y, ...).
					column = new ColumnDefault(token.text);
					parser.advance();
					value = parseParameterValue(parser);
					// An unassigned named parameter becomes its own value and is registered as a
					// parameter value.
					if (value == null) {
						parameterValues.add((ColumnDefault) column);
						value = column;
						column = null;
					}
				}
			}
			else if (token.type == SqlTokenType.Identifier || token.type == SqlTokenType.Keyword) {
				// This is either an "EXEC" statement (w/ stored procedure
				// argument passing) or a "CALL" statement (w/ SQL
				// expression arguments).
				column = new ColumnDefault(token.text);
				String name = token.text;
				parser.advance();
				value = parseParameterValue(parser);
				// A bare word without '=' becomes a string literal of its own text, so EXEC p x
				// passes the unnamed string x.
				if (value == null) {
					value = new ColumnDefault(null, new Literal(DataType.STRING, name));
					parameterValues.add((ColumnDefault) value);
					column = null;
				}
			}
			else if (token.type == SqlTokenType.Number) {
				value = new ColumnDefault(DataType.NUMBER, token.text);
				parameterValues.add((ColumnDefault) value);
				parser.advance();
			}
			else if (token.type == SqlTokenType.Bool) {
				value = new ColumnDefault(DataType.BOOLEAN, token.text);
				parameterValues.add((ColumnDefault) value);
				parser.advance();
			}
			else if (token.type == SqlTokenType.Null) {
				value = new ColumnDefault(Literal.nullValue());
				parameterValues.add((ColumnDefault) value);
				parser.advance();
			}
			else {
				value = new ColumnDefault(DataType.STRING, token.text);
				parameterValues.add((ColumnDefault) value);
				parser.advance();
			}
			// Named arguments take the left-hand token's name; for example, a = 5 gives a
			// ColumnRef named after a, holding the number 5.
			parameters.add(new ColumnRef(column != null ? ((ColumnDefault) column).getName() : null, value));

			// Look for more parameters.
			if (parser.peek().is(",")) {
				parser.advance();
				continue;
			}
			break;
		}
	}
	
	/**
	 * Returns null when no '=' follows, which callers use to tell a positional argument from a
	 * named one. Values read here are not added to parameterValues.
	 */
	private Expression parseParameterValue(SqlParser parser) throws Exception {
		// If "=" follows, it is a "EXEC proc(arg1 = value1, arg2 = value2, ...)" statement
		// where each parameter will have a name.
		Expression value = null;
		SqlToken token = parser.peek();
		if (token.is("=")) {
			parser.advance();
			token = parser.peek();
			// References are parsed as full expressions. Any other token is taken as a single
			// literal, with string as the fallback type.
			if (token.isReference()) {
				// This is another column reference.
				value = ColumnParser.parseExpression(parser, this);
			}
			else if (token.type == SqlTokenType.Number) {
				value = new ColumnDefault(DataType.NUMBER, token.text);
				parser.advance();
			}
			else if (token.type == SqlTokenType.Null) {
				value = new ColumnDefault(Literal.nullValue());
				parser.advance();
			}
			else if (token.type == SqlTokenType.Bool) {
				value = new ColumnDefault(DataType.BOOLEAN, token.text);
				parser.advance();
			}
			else {
				value = new ColumnDefault(DataType.STRING, token.text);
				parser.advance();
			}
		}
		
		return value;
	}
}
