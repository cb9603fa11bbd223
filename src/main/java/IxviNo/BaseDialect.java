package IxviNo;

/**
 * The SQL dialect that the database dialects refine: how names are quoted and read, and
 * how DDL parts, expressions and statements are read and written. Hooks that a dialect
 * may answer return null here when the base has nothing to add.
 */
public class BaseDialect {
    public Quoter getQuoter() {
        return Quoter.DEFAULT;
    }

    // The name escaped and in the dialect's quotes.
    String quoted(String name) throws Exception {
        Quoter quoter = getQuoter();
        // Closing quotes in the name are doubled before wrapping, so a name holding the quote
        // character stays one identifier.
        return quoter.quote(escapeQuotes(name, quoter.open, quoter.close));
    }

    /**
     * A statement of the dialect's own, or null when the statement is not one.
     */
    public SqlStatement parseStatement(SqlParser parser) throws Exception {
        return null;
    }

    /**
     * An expression of the dialect's own, or null when the next tokens are not one.
     */
    public Expression parseExpression(SqlParser parser) throws Exception {
        return null;
    }

    // The binary operators by precedence, lowest first; each level is read left to right.
    private static final String[][] BINARY_OPERATORS = {{"+", "-", "||"}, {"*", "/", "%"}};

    /**
     * Reads an expression: operands joined by the binary operators + - || * / %, with * / %
     * before + - ||. Null when no expression starts here.
     */
    public static Expression parseExpression(SqlParser parser, QueryContext context) throws Exception {
        return parseBinary(parser, context, 0);
    }

    private static Expression parseBinary(SqlParser parser, QueryContext context, int level) throws Exception {
        // Past the last row, operands are read; rows further down bind tighter, so an added row
        // becomes the tightest level.
        if (level == BINARY_OPERATORS.length) {
            return parseOperand(parser, context);
        }
        Expression left = parseBinary(parser, context, level + 1);
        // Looping at one level keeps operators left-associative: a - b - c reads as (a - b) - c.
        while (left != null && parser.peek().type == SqlTokenType.Operator
                && java.util.Arrays.asList(BINARY_OPERATORS[level]).contains(parser.peek().text)) {
            String operator = parser.next().text;
            Expression right = parseBinary(parser, context, level + 1);
            // An operator followed by nothing is an error, so "a +" never yields a half-built
            // expression.
            if (right == null) {
                throw parser.error("Expected an expression after '" + operator + "'.");
            }
            left = new BinaryExpression(left, operator, right);
        }
        return left;
    }

    /**
     * Reads an operand: the context dialect's own first, else a constant, a parameter, a name,
     * a function call (an argument may be *), -x (-number as a constant) or (x).
     */
    private static Expression parseOperand(SqlParser parser, QueryContext context) throws Exception {
        BaseDialect dialect = context.getDialect();
        // The dialect's hook runs first and can claim tokens the base would otherwise read.
        Expression own = dialect.parseExpression(parser);
        if (own != null) {
            return own;
        }
        SqlToken token = parser.peek();
        switch (token.type) {
            case Str:
                parser.next();
                return new ColumnDefault(new Literal(DataType.STRING, token.text));
            case Number:
                parser.next();
                return new ColumnDefault(new Literal(DataType.NUMBER, token.text));
            case Bool:
                parser.next();
                return new ColumnDefault(new Literal(DataType.BOOLEAN, token.text.toUpperCase()));
            case Null:
                parser.next();
                return new ColumnDefault(new Literal(DataType.NULL, null));
            case Parameter:
                return new ColumnDefault(parser.next().text);
            case Open:
                parser.next();
                // The parenthesized expression restarts at the lowest level and no wrapper node is
                // kept, so (a + b) * c groups as written.
                Expression inner = parseExpression(parser, context);
                parser.expect(")");
                return inner;
            case Operator:
                if (!token.is("-")) {
                    return null;
                }
                parser.next();
                // "-5" becomes the constant -5; anything else is NEGATE of one operand, so -a * b
                // reads as (NEGATE a) * b.
                if (parser.peek().type == SqlTokenType.Number) {
                    // a negative number is a constant
                    return new ColumnDefault(new Literal(DataType.NUMBER, "-" + parser.next().text));
                }
                ColumnList<Expression> operand = new ColumnList<Expression>();
                operand.add(parseOperand(parser, context));
                if (operand.get(0) == null) {
                    throw parser.error("Expected an expression after '-'.");
                }
                return new UnaryExpression("NEGATE", operand);
            case Identifier:
                // The position is saved so a name can be re-read from its start as a column
                // reference; a quoted name is never a function call.
                int start = parser.getPosition();
                parser.next();
                if (token.quoted || !parser.peek().is("(")) {
                    parser.setPosition(start);
                    return ColumnParser.parseColumnRef(parser, dialect);
                }
                parser.next();
                ColumnList<Expression> args = new ColumnList<Expression>();
                // Arguments are read until ')' or a token other than ','; expect(")") then rejects
                // anything else.
                while (!parser.peek().is(")")) {
                    // COUNT(*): a bare * stands for all columns
                    Expression arg = parser.peek().is("*") && parser.next() != null ? new TableColumn(null)
                            : parseExpression(parser, context);
                    if (arg == null) {
                        throw parser.error("Expected an argument of " + token.text + ".");
                    }
                    args.add(arg);
                    if (!parser.peek().is(",")) {
                        break;
                    }
                    parser.next();
                }
                parser.expect(")");
                return new UnaryExpression(token.text, args);
            default:
                return null;
        }
    }

    /**
     * Doubles each closing quote in the text.
     */
    public String escapeQuotes(String text, String quote1, String quote2) throws Exception {
        // Null or empty text, or no closing quote, returns the text unchanged.
        if (StringUtils.isEmpty(text) || StringUtils.isEmpty(quote2)) {
            return text;
        }
        // With the closing quote "]", a]b becomes a]]b.
        return text.replace(quote2, quote2 + quote2);
    }

    /**
     * The name a token stands for; the base keeps it as written.
     */
    public String normalizeIdentifier(SqlToken token) throws Exception {
        return token.text;
    }

    /**
     * The name a token of a table or schema name stands for.
     */
    public String formatObjectName(SqlToken token) throws Exception {
        return normalizeIdentifier(token);
    }

    public String formatTableName(SelectQuery query) throws Exception {
        StringBuilder sb = new StringBuilder();
        // Blank parts are skipped, so schema "dbo" and name "t" without a catalog give dbo.t, each
        // part quoted, with no leading dot.
        for (String part : new String[] {query.getCatalog(), query.getSchema(), query.getName()}) {
            if (!StringUtils.isBlank(part)) {
                sb.append(sb.length() > 0 ? "." : "").append(quoted(part));
            }
        }
        return sb.toString();
    }

    /**
     * What follows a query's table in FROM: its alias.
     */
    public String formatQueryTail(SelectQuery query) throws Exception {
        return query.hasAlias() ? " AS " + quoted(query.getAlias()) : "";
    }

    public String formatTableFunction(TableFunction tableFunction) throws Exception {
        return StringUtils.isBlank(tableFunction.getName()) ? "" : " AS " + quoted(tableFunction.getName());
    }

    /**
     * Reads what follows a query's source in the dialect (PIVOT in Oracle); the base reads
     * nothing and keeps the query.
     */
    public SelectQuery parseSelectSource(SelectQuery parentQuery, ParseContext parseContext, SqlParser sqlParser)
            throws Exception {
        return parentQuery;
    }

    public String formatExpression(Expression expr) throws Exception {
        return ExpressionConverter.create(this).convert(expr);
    }

    /**
     * The argument list of a context, "(a, b)", or nothing when it has no arguments.
     */
    public String formatExpressionContext(ExpressionContext context) {
        ColumnList<Expression> args = context.getArguments();
        if (args.isEmpty()) {
            return "";
        }
        StringBuilder sb = new StringBuilder("(");
        try {
            for (int i = 0; i < args.size(); i++) {
                // Exceptions are wrapped because this method declares none.
                sb.append(i > 0 ? ", " : "").append(formatExpression(args.get(i)));
            }
        } catch (Exception e) {
            throw ErrorUtils.wrap(e);
        }
        return sb.append(")").toString();
    }

    public ColumnInfo parseColumnDefinition(SqlParser parser) throws Exception {
        return SqlTypes.parseColumn(parser, null, this);
    }

    public String formatColumnDefinition(ColumnInfo colInfo) throws Exception {
        StringBuilder sb = new StringBuilder(quoted(colInfo.name));
        sb.append(" ").append(SqlTypes.formatDataType(colInfo.dataType, colInfo.precision, colInfo.scale));
        // The default value is written as stored, with no quoting.
        if (!StringUtils.isEmpty(colInfo.defaultValue)) {
            sb.append(" DEFAULT ").append(colInfo.defaultValue);
        }
        if (!colInfo.nullable) {
            sb.append(" NOT NULL");
        }
        return sb.toString();
    }

    /**
     * PRIMARY KEY(columns) for the columns marked as primary key; "" when there are none.
     */
    public String formatPrimaryKey(ColumnList<ColumnInfo> components) throws Exception {
        StringBuilder sb = new StringBuilder();
        for (ColumnInfo colInfo : components) {
            if (colInfo.primaryKey) {
                sb.append(sb.length() > 0 ? ", " : "").append(quoted(colInfo.name));
            }
        }
        // Columns keep list order; with none marked the result is empty and the clause can be left
        // out.
        return sb.length() > 0 ? "PRIMARY KEY(" + sb + ")" : "";
    }

    /**
     * Reads an ALTER TABLE action; the base knows none.
     */
    public AlterAction parseAlterAction(SqlParser parser) throws Exception {
        throw parser.error("Unsupported ALTER TABLE action '" + parser.peek().text + "'.");
    }

    /**
     * Writes an ALTER TABLE action; the base writes ADD [CONSTRAINT name] constraint.
     */
    public String formatAlterAction(AlterAction action) throws Exception {
        if (action instanceof AddConstraintAction) {
            AddConstraintAction add = (AddConstraintAction) action;
            StringBuilder sb = new StringBuilder(" ADD ");
            if (add.getName() != null) {
                // The constraint name goes through formatTableName, so each of its parts is
                // quoted.
                sb.append("CONSTRAINT ").append(formatTableName(add.getName())).append(" ");
            }
            return sb.append(new ConstraintHelper(this).format(add.getConstraint())).toString();
        }
        // Any other action is an error that names its ALTER type when it is an AlterTableAction.
        throw new SqlException("BaseDialect", "Unsupported ALTER TABLE action "
                + (action instanceof AlterTableAction ? ((AlterTableAction) action).getAlterType() : action) + ".");
    }

    /**
     * The SQL of a statement context; the base writes it as it was read.
     */
    public String render(ExpressionContext context) throws Exception {
        return context.getText();
    }
}
