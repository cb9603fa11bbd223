package IxviNo;

import java.util.IdentityHashMap;
import java.util.Map;

/**
 * What is known of each query when its criteria are built: its bound statistic, whether
 * constraints propagate from it, and how its source takes IN lists.
 */
public class QueryStatistics {
    private final Map<SelectQuery, BoundStatistic> bounds = new IdentityHashMap<SelectQuery, BoundStatistic>();
    private final Map<SelectQuery, InCriterionInfo> inInfos = new IdentityHashMap<SelectQuery, InCriterionInfo>();
    private final Map<SelectQuery, Boolean> propagating = new IdentityHashMap<SelectQuery, Boolean>();

    public BoundStatistic getBoundStatistic(SelectQuery query) {
        return bounds.get(query);
    }

    public void setBoundStatistic(SelectQuery query, BoundStatistic statistic) {
        bounds.put(query, statistic);
    }

    public boolean isPropagationEnabled(SelectQuery query) {
        return propagating.containsKey(query);
    }

    public void enablePropagation(SelectQuery query) {
        propagating.put(query, Boolean.TRUE);
    }

    /**
     * How the query's source takes IN lists; null when it takes none.
     */
    public InCriterionInfo getInCriterionInfo(SelectQuery query) {
        return inInfos.get(query);
    }

    public void setInCriterionInfo(SelectQuery query, InCriterionInfo info) {
        inInfos.put(query, info);
    }
}
