package IxviNo;

/**
 * A step of a query plan, run in a session for a scope: it reads a source or the plan below it
 * (its input), keeps the rows its filter accepts, and gives its outputs in its ordering.
 */
public class QueryPlan {
    private final Session session;
    private final SelectQuery scope;
    private final QuerySource source;
    private final QueryPlan input;
    private final Expression filter;
    private final ColumnList<Expression> outputs;
    private final ColumnList<Expression> ordering;

    QueryPlan(Session session, SelectQuery scope, QuerySource source, QueryPlan input, Expression filter,
            ColumnList<Expression> outputs, ColumnList<Expression> ordering) {
        this.session = session;
        this.scope = scope;
        this.source = source;
        this.input = input;
        this.filter = filter;
        this.outputs = outputs;
        this.ordering = ordering;
    }

    public Session getSession() {
        return session;
    }

    public SelectQuery getScope() {
        return scope;
    }

    /**
     * The source read, null when the step reads its input.
     */
    public QuerySource getSource() {
        return source;
    }

    public QueryPlan getInput() {
        return input;
    }

    public Expression getFilter() {
        return filter;
    }

    /**
     * The expressions given, null for all of what is read.
     */
    public ColumnList<Expression> getOutputs() {
        return outputs;
    }

    public ColumnList<Expression> getOrdering() {
        return ordering;
    }
}
