/*
 * Checks that an EmptyCollectionQuery returns no rows both before and after reset, and keeps the
 * QuerySource it was built with.
 */
package IxviNo;

import static org.junit.jupiter.api.Assertions.*;

import java.util.HashMap;
import java.util.Hashtable;

import org.junit.jupiter.api.Test;

class EmptyCollectionQueryTest {
    @Test
    void givesNoRowsAndKeepsItsSource() throws Exception {
        QuerySource source = new QuerySource("Customers");
        EmptyCollectionQuery query = new EmptyCollectionQuery(new Session("s1"),
                new Request(new HashMap<String, String>()), this, new Hashtable(), source);
        assertTrue(query.getRows().isEmpty());
        query.reset();
        assertTrue(query.getRows().isEmpty());
        assertSame(source, query.getSource());
    }
}
