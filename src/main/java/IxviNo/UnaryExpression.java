package IxviNo;

/**
 * A function call or unary operator (NEGATE) by name, with its arguments.
 */
public class UnaryExpression extends Column {
    private final ColumnList<Expression> arguments;

    public UnaryExpression(String name, ColumnList<Expression> arguments) {
        super(name);
        this.arguments = arguments;
    }

    public ColumnList<Expression> getArguments() {
        return arguments;
    }

    public UnaryExpression(String name, String alias, ColumnList<Expression> arguments) {
        this(name, arguments);
        setAlias(alias);
    }

    public String getFunctionName() {
        return name;
    }

    public String getAliasName() {
        return alias;
    }
}
