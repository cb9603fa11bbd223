package IxviNo;

/**
 * A MySQL statement made of a variable, @name or @@[GLOBAL. | SESSION.]name, optionally
 * assigned a value with = or :=.
 */
public class VariableContext extends ExpressionContext {
    private final String name;
    private final String scope;
    private Expression value;

    public VariableContext(SqlParser parser, BaseDialect dialect) throws Exception {
        super(dialect);
        int start = parser.mark();
        Expression variable = dialect.parseExpression(parser);
        if (variable instanceof UnaryExpression) {
            // @@name: MYSQL_SYSTEM_VARIABLE(name, scope)
            ColumnList<Expression> args = ((UnaryExpression) variable).getArguments();
            name = (String) ((ColumnDefault) args.get(0)).getValue();
            scope = ((String) ((ColumnDefault) args.get(1)).getValue()).toUpperCase();
        } else {
            name = parser.next().text.substring(1);
            scope = null;
        }
        if (parser.currentToken().is(":")) {
            parser.nextToken();
        }
        if (parser.currentToken().is("=")) {
            parser.nextToken();
            value = BaseDialect.parseExpression(parser, new ParseContext(dialect));
        }
        text = parser.textFrom(start);
    }

    public String getName() {
        return name;
    }

    /**
     * GLOBAL or SESSION for a system variable; null for a user variable.
     */
    public String getScope() {
        return scope;
    }

    /**
     * The value assigned, or null when the statement only names the variable.
     */
    public Expression getValue() {
        return value;
    }
}
