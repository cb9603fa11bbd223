/*
 * Tests OracleDdlDialect, which parses ALTER TABLE actions, column definitions, expressions and
 * pivot sources from a SqlParser and formats them back as Oracle SQL. Unquoted identifiers come
 * out upper-cased and double-quoted, while quoted ones keep their case. The tests also cover
 * refusing malformed or multi-column actions and building the primary-key clause. Where Oracle
 * formatting differs from BaseDialect, such as aliases without AS and "()" after empty-argument
 * functions, the two are compared directly.
 */
package IxviNo;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

class OracleDdlDialectTest {
    private final OracleDdlDialect dialect = new OracleDdlDialect();

    /**
     * Parsing then formatting checks both directions at once. The isEnd assertion proves the whole
     * action was consumed, so trailing tokens the parser skipped would fail the test.
     */
    private String roundTrip(String action) throws Exception {
        SqlParser parser = new SqlParser(action);
        String sql = dialect.formatAlterAction(dialect.parseAlterAction(parser));
        assertTrue(parser.isEnd(), action);
        return sql;
    }

    @Test
    void alterActionsRoundTrip() throws Exception {
        // Each pair is input and expected output, which starts with a space. In the MODIFY case
        // "50 CHAR" keeps only its length, and the identity options are rewritten with a space
        // inside the parenthesis.
        String[][] cases = {
            {"ADD (price NUMBER(10,2) DEFAULT 0)", " ADD ( \"PRICE\" NUMBER(10,2) DEFAULT 0)"},
            {"ADD (code VARCHAR2(5) NOT NULL)", " ADD ( \"CODE\" VARCHAR2(5) NOT NULL)"},
            {"ADD (id NUMBER GENERATED ALWAYS AS IDENTITY (START WITH 1))",
                " ADD ( \"ID\" NUMBER GENERATED ALWAYS AS IDENTITY( START WITH 1))"},
            {"MODIFY (name VARCHAR2(50 CHAR))", " MODIFY (\"NAME\" VARCHAR2(50))"},
            {"MODIFY (\"d\" double precision)", " MODIFY (\"d\" DOUBLE PRECISION)"},
            {"DROP COLUMN x", " DROP COLUMN \"X\""},
            {"RENAME TO t2", " RENAME TO \"T2\""},
            {"RENAME COLUMN a TO \"b\"", " RENAME COLUMN \"A\" TO \"b\""},
        };
        for (String[] c : cases) {
            assertEquals(c[1], roundTrip(c[0]), c[0]);
        }
    }

    @Test
    void alterErrors() {
        // DROP needs COLUMN, MODIFY needs its closing parenthesis, and RENAME needs TO or COLUMN.
        // Only the last message is checked.
        assertThrows(SqlException.class, () -> dialect.parseAlterAction(new SqlParser("DROP x")));
        assertThrows(SqlException.class, () -> dialect.parseAlterAction(new SqlParser("MODIFY (x NUMBER")));
        SqlException e = assertThrows(SqlException.class, () -> dialect.parseAlterAction(new SqlParser("RENAME x")));
        assertTrue(e.getMessage().contains("Unsupported ALTER TABLE action 'RENAME'"));
        // Each of the three action formatters refuses a list of two columns, because an action
        // takes one definition.
        ColumnList<ColumnInfo> two = new ColumnList<ColumnInfo>();
        two.add(new ColumnInfo());
        two.add(new ColumnInfo());
        SqlException add = assertThrows(SqlException.class,
                () -> dialect.formatAlterAction(new AddColumnAction(two, false, false)));
        assertEquals("Add column action must have one column definition.", add.getMessage());
        assertThrows(SqlException.class, () -> dialect.formatAlterAction(new AlterColumnTypeAction(two)));
        assertThrows(SqlException.class, () -> dialect.formatAlterAction(new DropColumnAction(two, false)));
    }

    @Test
    void columnDefinitionsAndPrimaryKeys() throws Exception {
        // NOT NULL after PRIMARY KEY is still read, and the identity clause is kept whole in
        // extra.
        ColumnInfo id = dialect.parseColumnDefinition(new SqlParser(
                "id NUMBER(10) GENERATED ALWAYS AS IDENTITY PRIMARY KEY NOT NULL"));
        assertEquals("ID", id.name);
        assertEquals(10, id.precision);
        assertEquals("GENERATED ALWAYS AS IDENTITY", id.extra);
        assertTrue(id.primaryKey);
        assertFalse(id.nullable);
        // The two-word type stays together, the default keeps its case, and AUTOINCREMENT is
        // written back as Oracle's identity clause.
        ColumnInfo n = dialect.parseColumnDefinition(new SqlParser("n LONG RAW default null AUTOINCREMENT"));
        assertEquals("LONG RAW", n.dataType);
        assertEquals("null", n.defaultValue);
        assertEquals(" \"N\" LONG RAW DEFAULT null GENERATED ALWAYS AS IDENTITY", dialect.formatColumnDefinition(n));
        ColumnList<ColumnInfo> cols = new ColumnList<ColumnInfo>();
        cols.add(id);
        cols.add(n);
        // Only columns flagged primaryKey are listed. With none flagged the clause is empty, not
        // "PRIMARY KEY()".
        assertEquals("PRIMARY KEY(\"ID\")", dialect.formatPrimaryKey(cols));
        id.primaryKey = false;
        assertEquals("", dialect.formatPrimaryKey(cols));
    }

    @Test
    void namesAliasesAndFunctions() throws Exception {
        // The unquoted Emp is upper-cased; the quoted "Emp" keeps its case and loses its quotes.
        SqlParser parser = new SqlParser("Emp \"Emp\"");
        assertEquals("EMP", dialect.formatObjectName(parser.next()));
        assertEquals("Emp", dialect.normalizeIdentifier(parser.next()));
        // From the three-part name db.hr.emp only schema and table are formatted.
        SelectQuery query = ColumnParser.parseTableName(new SqlParser("db.hr.emp"), dialect);
        assertEquals("\"HR\".\"EMP\"", dialect.formatTableName(query));
        assertEquals("", dialect.formatQueryTail(query));
        SelectQuery aliased = SelectQuery.builder("SELECT", null, null).table(query).alias("e").build();
        assertEquals(" \"e\"", dialect.formatQueryTail(aliased));
        // BaseDialect writes AS before an alias; the Oracle dialect leaves it out.
        assertEquals(" AS \"e\"", new BaseDialect().formatQueryTail(aliased));
        assertEquals(" \"f\"", dialect.formatTableFunction(new TableFunction("f")));
        assertEquals("()", dialect.formatExpressionContext(new EmptyArgsFunction(dialect)));
        assertEquals("", new BaseDialect().formatExpressionContext(new EmptyArgsFunction(dialect)));
    }

    @Test
    void sysdateAndNegation() throws Exception {
        ParseContext context = new ParseContext(dialect);
        assertEquals("SYSDATE", dialect.formatExpression(dialect.parseExpression(new SqlParser("sysdate()"))));
        // A quoted "SYSDATE" is an identifier, not the function, so the dialect does not claim it.
        assertNull(dialect.parseExpression(new SqlParser("\"SYSDATE\"")));
        // The shared BaseDialect parser handles negation and NVL; Oracle formatting only quotes
        // the column and keeps the doubled quote.
        Expression expr = BaseDialect.parseExpression(new SqlParser("-nvl(sal, 'n''a')"), context);
        assertEquals("-nvl(\"SAL\", 'n''a')", dialect.formatExpression(expr));
    }

    @Test
    void parsesPivotSource() throws Exception {
        SqlParser parser = new SqlParser("PIVOT (SUM(amount) FOR month IN ('Jan' AS jan, Feb)) p");
        SelectQuery source = SelectQuery.builder("SELECT", null, null).alias("s").build();
        // The unquoted alias p and value Feb are upper-cased. getForColumn holds the aggregate
        // call and getAggregate the FOR column.
        SelectQuery pivoted = dialect.parseSelectSource(source, new ParseContext(dialect), parser);
        assertTrue(parser.isEnd());
        assertEquals("P", pivoted.getAlias());
        PivotBase pivot = pivoted.getPivot();
        assertEquals(PivotType.PIVOT, pivot.getType());
        assertEquals("SUM(amount)", pivot.getForColumn().getText());
        assertEquals("MONTH", pivot.getAggregate().getName());
        assertEquals("s", pivot.getSource());
        assertEquals("FEB", ((ColumnDefault) pivot.getValues()[1]).getValue());
    }
}
