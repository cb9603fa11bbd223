package IxviNo;

/**
 * Builds the steps of a query plan for a scope in a session.
 */
public class PlanBuilder {
    private final Session session;
    private final SelectQuery scope;

    public PlanBuilder(Session session, SelectQuery scope) {
        this.session = session;
        this.scope = scope;
    }

    /**
     * The step that reads the spec's source with its filter, columns and ordering.
     */
    public QueryPlan buildSource(SourceSpec spec) {
        return new QueryPlan(session, scope, spec.source, null, spec.filter, spec.columns, spec.ordering);
    }

    /**
     * The step that gives outputs, in ordering, from what the input step gives.
     */
    public QueryPlan build(QueryPlan input, ColumnList<Expression> outputs, ColumnList<Expression> ordering) {
        return new QueryPlan(session, scope, null, input, null, outputs, ordering);
    }
}
