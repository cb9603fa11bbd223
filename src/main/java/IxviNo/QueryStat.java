package IxviNo;

/**
 * The statistics of a query the driver runs: its id, the connection running it, its SQL text,
 * when it started, whether it still runs and how many rows it has affected so far.
 */
public class QueryStat {
    public final String id;
    public final String connectionId;
    public final String sql;
    public final DateTime startTime;
    public volatile boolean running = true;
    public volatile int affectedRows;

    public QueryStat(String id, String connectionId, String sql, DateTime startTime) {
        this.id = id;
        this.connectionId = connectionId;
        this.sql = sql;
        this.startTime = startTime;
    }
}
