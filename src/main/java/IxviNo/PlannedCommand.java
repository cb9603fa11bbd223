package IxviNo;

/**
 * A command that runs by a plan: it reads its source in a session, keeps the rows its filter
 * accepts and gives its outputs in its ordering. The scope is the query its names belong to.
 */
public abstract class PlannedCommand {
    protected Session session;
    protected QuerySource source;
    protected ColumnList<Expression> outputs;
    protected QueryPlan sourcePlan;
    private SelectQuery scope;
    private Expression filter;
    private ColumnList<Expression> ordering;

    /**
     * Sets what the command runs: in the session, for the scope, the source read with the filter,
     * the outputs given and their ordering.
     */
    public void define(Session session, SelectQuery scope, QuerySource source, Expression filter,
            ColumnList<Expression> outputs, ColumnList<Expression> ordering) {
        this.session = session;
        this.scope = scope;
        this.source = source;
        this.filter = filter;
        this.outputs = outputs;
        this.ordering = ordering;
    }

    public SelectQuery getScope() {
        return scope;
    }

    public Expression getFilter() {
        return filter;
    }

    public ColumnList<Expression> getOrdering() {
        return ordering;
    }

    public abstract QueryPlan buildPlan() throws Exception;
}
