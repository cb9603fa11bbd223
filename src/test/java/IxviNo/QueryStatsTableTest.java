/*
 * Tests QueryStatsTable, which lists the queries registered with QueryMonitor. Before each test,
 * three stats on two connections are started, and after it they are finished so they do not show
 * up in other tests. rows asks the table for rows filtered by Id and ConnectionId, and ids joins
 * the returned Ids with spaces for compact assertions.
 */
package IxviNo;

import static org.junit.jupiter.api.Assertions.*;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class QueryStatsTableTest {
    private final QueryStatsTable table = new QueryStatsTable();
    private QueryStat a1, a2, b1;

    @BeforeEach
    void start() throws Exception {
        table.defineColumns();
        a1 = QueryMonitor.start("conn-a", "SELECT * FROM Accounts");
        a2 = QueryMonitor.start("conn-a", "SELECT * FROM Items");
        b1 = QueryMonitor.start("conn-b", "SELECT * FROM Customers");
        // The count is set on the stat directly, so the AffectedRows column has to read it from
        // the stat at listing time.
        a2.affectedRows = 7;
    }

    @AfterEach
    void stop() {
        for (QueryStat qs : new QueryStat[] {a1, a2, b1})
            QueryMonitor.finish(qs);
    }

    /**
     * A null or empty input means that column is not filtered, as the "conn-b" case with an empty
     * Id shows.
     */
    private List<PropertySet> rows(String id, String connectionId) throws Exception {
        PropertySet inputs = new PropertySet();
        inputs.set("Id", id);
        inputs.set("ConnectionId", connectionId);
        return table.listRows(null, new Request(Map.of()), inputs, null);
    }

    private String ids(List<PropertySet> rows) {
        StringBuilder sb = new StringBuilder();
        for (PropertySet row : rows)
            sb.append(row.get("Id")).append(' ');
        return sb.toString().trim();
    }

    @Test
    void runningQueryIsListed() throws Exception {
        List<PropertySet> seen = new ArrayList<PropertySet>();
        Request request = new Request(Map.of("sql", "SELECT * FROM Items"));
        // getRows lists the table while the query is still running, so execute must register the
        // query under the session id "conn-c" before it fetches rows.
        AbstractQuery query = new AbstractQuery(new Session("conn-c"), request, null, null) {
            protected QuerySource getSource() {
                return new QuerySource("Items");
            }

            public List<Record> getRows() throws Exception {
                seen.addAll(rows(null, "conn-c"));
                return List.of(new Record(), new Record());
            }

            public void reset() {
            }
        };

        assertEquals(2, query.execute().size());

        assertEquals(1, seen.size());
        PropertySet row = seen.get(0);
        assertEquals("SELECT * FROM Items", row.get("Sql"));
        // StartTime is formatted as date and time to the second, with no fraction.
        assertTrue(row.get("StartTime").matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d"));
        assertEquals("true", row.get("IsRunning"));
        assertEquals("0", row.get("AffectedRows"));
        // Once execute has returned, the same Id is no longer listed, so the query was finished
        // and removed.
        assertEquals("", ids(rows(row.get("Id"), null)));
    }

    @Test
    void filtersByIdAndConnection() throws Exception {
        assertEquals(a1.id + " " + a2.id, ids(rows(null, "conn-a")));
        assertEquals(b1.id, ids(rows("", "conn-b")));
        assertEquals(a1.id, ids(rows(a1.id, "conn-a")));
        assertEquals("7", rows(a2.id, null).get(0).get("AffectedRows"));
        assertEquals("", ids(rows(a1.id, "conn-b")));
        // contains rather than equals, because the unfiltered list may also hold stats started
        // outside this test.
        assertTrue(ids(rows(null, null)).contains(a1.id + " " + a2.id + " " + b1.id));

        // Finishing a stat clears its running flag and drops it from the listing.
        QueryMonitor.finish(a1);
        assertFalse(a1.running);
        assertEquals(a2.id, ids(rows(null, "conn-a")));
    }
}
