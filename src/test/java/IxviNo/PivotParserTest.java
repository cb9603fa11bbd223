/*
 * Tests PivotParser.parsePivot, which reads a PIVOT or UNPIVOT clause after a source query and
 * returns a new query. The new query shares the source's columns, grouping, filter and query type,
 * takes any trailing alias, and carries a PivotBase. The tests cover values, aliases, multi-column
 * forms, where the alias ends, and rejection of invalid values.
 */
package IxviNo;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

class PivotParserTest {
    private final BaseDialect dialect = new BaseDialect();
    private final ColumnList<Column> columns = new ColumnList<Column>();
    private final ColumnList<Column> grouping = new ColumnList<Column>();
    /**
     * Every field is set so the assertSame checks can show each one is passed through unchanged.
     */
    private final SelectQuery source = SelectQuery.builder("SELECT", columns, new ParseContext(dialect))
            .table(new SelectQuery(null, null, "sales")).alias("s").filter(new ColumnRef("f")).grouping(grouping).build();

    /**
     * The isEnd assertion proves the whole clause, alias included, was consumed.
     */
    private SelectQuery pivot(String sql) throws Exception {
        SqlParser parser = new SqlParser(sql);
        SelectQuery query = new PivotParser().parsePivot(source, new ParseContext(dialect), parser, dialect);
        assertTrue(parser.isEnd(), sql);
        return query;
    }

    /**
     * Each value must be a ColumnDefault; any other expression throws ClassCastException here.
     */
    private static String values(Expression[] values) {
        StringBuilder sb = new StringBuilder();
        for (Expression value : values) {
            sb.append(sb.length() > 0 ? "," : "").append(((ColumnDefault) value).getValue());
        }
        return sb.toString();
    }

    // The clause keeps its full lists to itself.
    private static Object field(PivotBase clause, String name) throws Exception {
        // Reflection reaches lists that have no getter, so renaming those fields breaks these
        // tests.
        java.lang.reflect.Field field = clause.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return field.get(clause);
    }

    @Test
    void parsesPivot() throws Exception {
        // The quoted 'Jan' loses its quotes. With no AS the alias is the value text, giving [jan,
        // Feb]. getForColumn holds the aggregate call and getAggregate the FOR column.
        SelectQuery query = pivot("PIVOT (SUM(amount) FOR month IN ('Jan' AS jan, Feb)) p");
        PivotBase clause = query.getPivot();
        assertEquals(PivotType.PIVOT, clause.getType());
        assertEquals("SUM(amount)", clause.getForColumn().getText());
        assertEquals("month", clause.getAggregate().getName());
        assertEquals("Jan,Feb", values(clause.getValues()));
        assertEquals("[jan, Feb]", field(clause, "aliases").toString());
        assertEquals("s", clause.getSource());
        assertEquals("p", query.getAlias());
        assertSame(columns, query.getColumns());
        assertSame(grouping, query.getGrouping());
        assertSame(source.getFilter(), query.getFilter());
        assertEquals("SELECT", query.getQueryType());
    }

    @Test
    void parsesUnpivotAndSeveralColumns() throws Exception {
        PivotBase unpivot = pivot("UNPIVOT (amount FOR month IN (jan, feb AS f))").getPivot();
        assertEquals(PivotType.UNPIVOT, unpivot.getType());
        assertEquals("jan,feb", values(unpivot.getValues()));
        assertEquals("[jan, f]", field(unpivot, "aliases").toString());

        // With tuples, getValues holds only the first tuple's members ("2020,1"). An unaliased
        // tuple's alias joins its values with "_", so (2021, 2) gives 2021_2.
        SelectQuery query = pivot("PIVOT (SUM(a) AS s, AVG(b) FOR (y, q) IN ((2020, 1) AS y1, (2021, 2)))");
        PivotBase clause = query.getPivot();
        assertNull(query.getAlias());
        assertEquals(2, ((ColumnList<?>) field(clause, "forColumns")).size());
        assertEquals(2, ((ColumnList<?>) field(clause, "aggregates")).size());
        assertEquals("2020,1", values(clause.getValues()));
        assertEquals("[y1, 2021_2]", field(clause, "aliases").toString());

        // A negative value keeps its sign in the derived alias.
        PivotBase count = pivot("PIVOT (COUNT(*) FOR m IN (-1, 2))").getPivot();
        assertEquals("COUNT(*)", count.getForColumn().getText());
        assertEquals("[-1, 2]", field(count, "aliases").toString());

        // an alias before FOR keeps the column list from swallowing it
        assertEquals("SUM(a) AS s", pivot("PIVOT (SUM(a) AS s FOR m IN (1)) t").getPivot().getForColumn().getText());
    }

    @Test
    void aClauseOrParenthesisAfterThePivotIsNoAlias() throws Exception {
        // A clause keyword or closing parenthesis is left as the next token instead of being read
        // as an alias.
        for (String next : new String[] {"WHERE", ")"}) {
            SqlParser parser = new SqlParser("PIVOT (SUM(a) FOR m IN (1)) " + next);
            assertNull(new PivotParser().parsePivot(source, new ParseContext(dialect), parser, dialect).getAlias());
            assertEquals(next, parser.peek().text);
        }
    }

    @Test
    void refusesAnInvalidValue() {
        // "=" cannot start a value, so parsing fails with this message.
        RuntimeException e = assertThrows(RuntimeException.class, () -> pivot("PIVOT (SUM(a) FOR m IN (=))"));
        assertEquals("Invalid expression.", e.getMessage());
    }
}
