package IxviNo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Vector;

/**
 * <p>
 * Provides access to statistics of currently executing queries.
 * </p>
 * 
 */
class QueryStatsTable extends SystemTable {
	/**
	 * <p>
	 * Create the sys_querystats table.
	 * </p>
	 * 
	 */
	public QueryStatsTable() {
		super("sys_querystats");
	}

	/**
	 * <p>
	 * Define the columns of the query statistics table.
	 * </p>
	 * 
	 */
	@Override
	public void defineColumns() throws Exception {
		// This column order fixes the indexes used in buildRow, so reordering it misaligns the row
		// data.
		columns = new Column[5];
		columns[0] = stringColumn(0, "Id", 255);
		columns[1] = stringColumn(1, "Sql", 255);
		columns[2] = dateTimeColumn(2, "StartTime");
		columns[3] = booleanColumn(3, "IsRunning");
		columns[4] = intColumn(4, "AffectedRows");

		super.defineColumns();
	}

	/**
	 * <p>
	 * Look up the supplied Id and ConnectionId inputs and pass them to the
	 * queryStats method.
	 * </p>
	 * 
	 * <pre>
	 * <b>Variables:</b>
	 * Parameter:   Id             The identity of the running query.
	 * Parameter:   ConnectionId   The identity of the connection running the query
	 * </pre>
	 * 
	 * @param session
	 *            Active request session information.
	 * @param request
	 *            Current request data.
	 * @param inputMap
	 *            Input values of the statement being processed.
	 * @param context
	 *            Remote context.
	 */
	@Override
	public List<PropertySet> listRows(Session session, Request request, PropertySet inputMap, RequestContext context)
			throws Exception {
		String id = getInputValue(inputMap, "Id", context); 
		String connectionId = getInputValue(inputMap, "ConnectionId", context); 

		// Arguments are passed connection id first, the reverse of the order they were read in.
		return queryStats(connectionId, id);
	}

	/**
	 * <p>
	 * Retrieve the statistics for the given connection and query identity and
	 * return one row per statistic.
	 * </p>
	 * 
	 */
	private List<PropertySet> queryStats(String connectionId, String id) throws Exception	{
		List<PropertySet> rows = new ArrayList<PropertySet>();
		
		QueryStat[] dataStats = QueryMonitor.getRunningQueries(connectionId, id);
		// One row is produced per running query returned.
		for (QueryStat qs : dataStats)
			rows.add(buildRow(qs));
		
		return rows;
	}

	/**
	 * <p>
	 * Build the single row information for the query statistics.
	 * </p>
	 * 
	 */
	private PropertySet buildRow(QueryStat qs) throws Exception {

		Column[] cols = filterColumns(columns, null);
		HashMap index = indexColumns(cols);

		Vector data = new Vector(cols.length);
		// setSize fills the vector with nulls so that set() can write by index. Without it, set()
		// would throw.
		data.setSize(cols.length);

		data.set(0, qs.id);
		data.set(1, qs.sql);
		// A missing start time stays null. Otherwise it is formatted as year-month-day then
		// hours:minutes:seconds.
		data.set(2, qs.startTime == null ? null : qs.startTime.format("yyyy-MM-dd HH:mm:ss"));
		data.set(3, qs.running ? "true" : "false");
		// Every value is stored as text, so 12 affected rows becomes "12".
		data.set(4, qs.affectedRows + "");

		return new TableRow(new RowSource("", new RowValues(false, index, data, null)), true);
	}
}
