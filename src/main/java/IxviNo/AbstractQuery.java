package IxviNo;

import java.util.Hashtable;
import java.util.List;

/**
 * A query run for a request in a session: it reads its records from its source.
 * The owner is the object that started it; the options are the query's settings.
 */
public abstract class AbstractQuery {
    protected final Session session;
    protected final Request request;
    protected final Object owner;
    protected final Hashtable options;

    public AbstractQuery(Session session, Request request, Object owner, Hashtable options) {
        this.session = session;
        this.request = request;
        this.owner = owner;
        this.options = options;
    }

    protected abstract QuerySource getSource();

    /**
     * The records the query gives.
     */
    public abstract List<Record> getRows() throws Exception;

    /**
     * Runs the query: its rows, given while it is registered with the QueryMonitor under its
     * session's id and its SQL text (the request's "sql"); the rows given are its affected rows.
     */
    public List<Record> execute() throws Exception {
        QueryStat stat = QueryMonitor.start(session == null ? null : session.getId(),
                request == null ? null : request.getParameter("sql"));
        try {
            List<Record> rows = getRows();
            stat.affectedRows = rows.size();
            return rows;
        } finally {
            QueryMonitor.finish(stat);
        }
    }

    /**
     * Makes the query ready to be run again from its start.
     */
    public abstract void reset();
}
