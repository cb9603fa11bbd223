package IxviNo;

/**
 * What conditions are bound to: the dialect, the statistics of the queries, how text
 * compares, the outer query's row for correlated conditions, and the date comparison
 * switched on while a date is compared with a constant.
 */
public class EvaluationContext {
    private final BaseDialect dialect;
    private final QueryStatistics statistics;
    private final boolean caseInsensitive;
    private boolean dateComparison;
    private OuterReferences outerReferences;

    public EvaluationContext(BaseDialect dialect, QueryStatistics statistics, boolean caseInsensitive) {
        this.dialect = dialect;
        this.statistics = statistics;
        this.caseInsensitive = caseInsensitive;
    }

    public BaseDialect getDialect() {
        return dialect;
    }

    public QueryStatistics getStatistics() {
        return statistics;
    }

    public boolean isCaseInsensitive() {
        return caseInsensitive;
    }

    public boolean isDateComparison() {
        return dateComparison;
    }

    public void setDateComparison(boolean dateComparison) {
        this.dateComparison = dateComparison;
    }

    /**
     * The context functions run in: this one.
     */
    public EvaluationContext getFunctionContext() {
        return this;
    }

    /**
     * The context propagations merge in: this one.
     */
    public EvaluationContext getMergeContext() {
        return this;
    }

    public OuterReferences getOuterReferences() {
        return outerReferences;
    }

    public void setOuterReferences(OuterReferences outerReferences) {
        this.outerReferences = outerReferences;
    }
}
