package IxviNo;

import static org.junit.jupiter.api.Assertions.*;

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
        a2.affectedRows = 7;
    }

    @AfterEach
    void stop() {
        for (QueryStat qs : new QueryStat[] {a1, a2, b1})
            QueryMonitor.finish(qs);
    }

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
    void rowPerRunningQuery() throws Exception {
        List<PropertySet> rows = rows(a2.id, null);

        assertEquals(1, rows.size());
        PropertySet row = rows.get(0);
        assertEquals("SELECT * FROM Items", row.get("Sql"));
        assertEquals(a2.startTime.format("yyyy-MM-dd HH:mm:ss"), row.get("StartTime"));
        assertTrue(row.get("StartTime").matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d"));
        assertEquals("true", row.get("IsRunning"));
        assertEquals("7", row.get("AffectedRows"));
    }

    @Test
    void filtersByIdAndConnection() throws Exception {
        assertEquals(a1.id + " " + a2.id, ids(rows(null, "conn-a")));
        assertEquals(b1.id, ids(rows("", "conn-b")));
        assertEquals(a1.id, ids(rows(a1.id, "conn-a")));
        assertEquals("", ids(rows(a1.id, "conn-b")));
        assertTrue(ids(rows(null, null)).contains(a1.id + " " + a2.id + " " + b1.id));

        QueryMonitor.finish(a1);
        assertFalse(a1.running);
        assertEquals(a2.id, ids(rows(null, "conn-a")));
    }
}
