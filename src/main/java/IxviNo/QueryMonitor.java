package IxviNo;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Keeps the queries that are running: a query is registered when it starts giving its rows
 * and leaves when it ends. sys_querystats lists them.
 */
public class QueryMonitor {
    private static final Map<String, QueryStat> RUNNING = new ConcurrentHashMap<String, QueryStat>();
    private static final AtomicLong NEXT_ID = new AtomicLong();

    // Registers a query that starts now on the connection; its statistics are kept up to date by the caller.
    public static QueryStat start(String connectionId, String sql) {
        // Ids count up from 1 across all connections and are not reused while the process runs.
        QueryStat stat = new QueryStat(String.valueOf(NEXT_ID.incrementAndGet()), connectionId, sql, DateTime.now());
        RUNNING.put(stat.id, stat);
        return stat;
    }

    // The query has ended: it no longer runs and leaves the monitor.
    public static void finish(QueryStat stat) {
        // Cleared before removal so holders of the stat see that it ended.
        stat.running = false;
        RUNNING.remove(stat.id);
    }

    /**
     * The running queries, of the given connection and with the given id when these are given
     * (null or empty: any).
     */
    public static QueryStat[] getRunningQueries(String connectionId, String id) {
        List<QueryStat> found = new ArrayList<QueryStat>();
        for (QueryStat qs : RUNNING.values()) {
            if ((StringUtils.isEmpty(connectionId) || connectionId.equals(qs.connectionId))
                    && (StringUtils.isEmpty(id) || id.equals(qs.id))) {
                found.add(qs);
            }
        }
        // Sorted as numbers, so id 10 follows 9 rather than 1.
        found.sort((a, b) -> Long.compare(Long.parseLong(a.id), Long.parseLong(b.id)));
        return found.toArray(new QueryStat[0]);
    }
}
