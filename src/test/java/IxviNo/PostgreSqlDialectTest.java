/*
 * Tests PostgreSqlDialect on COPY parsing, identifier normalizing, quote escaping, ALTER TABLE
 * actions and column and primary-key formatting. Most ALTER cases go through roundTrip, which
 * parses an action with parseAlterAction and prints it again with formatAlterAction. The columns
 * helper builds ColumnInfo lists by hand, so the formatting checks can reach error paths that
 * parsing alone never produces. Parse failures are expected as SqlException, and actions that are
 * not supported but are well formed come back as null.
 */
package IxviNo;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

class PostgreSqlDialectTest {
    private final PostgreSqlDialect dialect = new PostgreSqlDialect();

    /**
     * The isEnd check makes a case fail when the parser stops before the end of the action, even
     * if the printed text happens to match; passing the action as the message names the failing
     * case.
     */
    private String roundTrip(String action) throws Exception {
        SqlParser parser = new SqlParser(action);
        String sql = dialect.formatAlterAction(dialect.parseAlterAction(parser));
        assertTrue(parser.isEnd(), action);
        return sql;
    }

    /**
     * Each column gets the name given and the type "integer", and every other field keeps its
     * default; calling it with no names gives an empty list, which the tests use to reach the
     * one-column check in formatAlterAction.
     */
    private ColumnList<ColumnInfo> columns(String... names) {
        ColumnList<ColumnInfo> list = new ColumnList<ColumnInfo>();
        for (String name : names) {
            ColumnInfo info = new ColumnInfo();
            info.name = name;
            info.dataType = "integer";
            list.add(info);
        }
        return list;
    }

    @Test
    void parsesCopyStatement() throws Exception {
        SqlParser parser = new SqlParser("COPY S.Orders (id, \"Due Date\") FROM '/data/orders.csv' WITH CSV HEADER");
        CopyStatement copy = (CopyStatement) dialect.parseStatement(parser);
        // The unquoted schema and table come back lower-cased, while the quoted column keeps its
        // quotes and its case; the remainder is the text left after WITH.
        assertEquals("s", copy.getTable().getSchema());
        assertEquals("orders", copy.getTable().getName());
        assertEquals(2, copy.getColumns().size());
        assertEquals("id", copy.getColumns().get(0).getName());
        assertEquals("\"Due Date\"", copy.getColumns().get(1).getName());
        assertEquals("/data/orders.csv", copy.getFilePath());
        assertEquals("CSV HEADER", copy.getRemainder());
        assertTrue(parser.isEnd());
    }

    @Test
    void copyWithoutColumnsTakesAllAndOtherStatementsAreNotParsed() throws Exception {
        CopyStatement copy = (CopyStatement) dialect.parseStatement(new SqlParser("copy t FROM 'f.csv'"));
        // With no column list the statement holds a single TableColumn tied to the copied table,
        // and with no WITH clause the remainder is empty rather than null.
        assertTrue(copy.getColumns().get(0) instanceof TableColumn);
        assertEquals("t", copy.getColumns().get(0).getTable().getName());
        assertEquals("", copy.getRemainder());
        copy = (CopyStatement) dialect.parseStatement(new SqlParser("COPY t FROM STDIN WITH CSV"));
        assertEquals("STDIN", copy.getFilePath());
        assertEquals("CSV", copy.getRemainder());
        // A statement that is not COPY gives null instead of an error, while a bare COPY or an
        // unclosed column list throws.
        assertNull(dialect.parseStatement(new SqlParser("SELECT * FROM t")));
        assertThrows(SqlException.class, () -> dialect.parseStatement(new SqlParser("COPY")));
        assertThrows(SqlException.class, () -> dialect.parseStatement(new SqlParser("COPY t (a, b")));
    }

    @Test
    void escapesQuotesAndLowerCasesUnquotedNames() throws Exception {
        // Only the closing quote is doubled: in the bracket case "]" becomes "]]" and "[" is left
        // alone.
        assertEquals("a\"\"b", dialect.escapeQuotes("a\"b", "\"", "\""));
        assertEquals("a]]b[", dialect.escapeQuotes("a]b[", "[", "]"));
        assertEquals("a\"b", dialect.escapeQuotes("a\"b", "", "\""));
        SqlParser parser = new SqlParser("MyTable \"MyTable\"");
        // An unquoted token is lower-cased, and a quoted one loses its quotes but keeps its case.
        assertEquals("mytable", dialect.normalizeIdentifier(parser.next()));
        assertEquals("MyTable", dialect.normalizeIdentifier(parser.next()));
    }

    @Test
    void alterActionsRoundTrip() throws Exception {
        // Each pair holds the input and the expected output. Every output starts with a space and
        // writes COLUMN even when the input left it out. Names are quoted and lower-cased unless
        // they were quoted in the input, TYPE is rewritten as SET DATA TYPE, serial types are
        // lower-cased, and the CHECK text is kept as given, nested parentheses included.
        String[][] cases = {
            {"ADD COLUMN Price numeric(10,2) DEFAULT 0", " ADD COLUMN \"price\" numeric(10,2) DEFAULT 0"},
            {"ADD id serial", " ADD COLUMN \"id\" serial"},
            {"ADD big BIGSERIAL", " ADD COLUMN \"big\" bigserial"},
            {"ADD CONSTRAINT pk PRIMARY KEY (a, b)", " ADD CONSTRAINT \"pk\" PRIMARY KEY (\"a\", \"b\")"},
            {"ADD UNIQUE (x)", " ADD UNIQUE (\"x\")"},
            {"ADD CHECK (a > (b + 1))", " ADD CHECK (a > (b + 1))"},
            {"ALTER COLUMN x SET DATA TYPE varchar(20)", " ALTER COLUMN \"x\" SET DATA TYPE varchar(20)"},
            {"ALTER y TYPE numeric(10,2)", " ALTER COLUMN \"y\" SET DATA TYPE numeric(10,2)"},
            {"DROP COLUMN IF EXISTS z", " DROP COLUMN IF EXISTS \"z\""},
            {"DROP w", " DROP COLUMN \"w\""},
            {"RENAME TO NewName", " RENAME TO \"newname\""},
            {"RENAME TO \"New Name\"", " RENAME TO \"New Name\""},
            {"RENAME COLUMN a TO \"B\"", " RENAME COLUMN \"a\" TO \"B\""},
            {"RENAME q TO r", " RENAME COLUMN \"q\" TO \"r\""},
        };
        for (String[] c : cases) {
            assertEquals(c[1], roundTrip(c[0]), c[0]);
        }
    }

    @Test
    void typesOfSeveralWordsAreReadWhole() throws Exception {
        // Multi-word types must be read as one type with their spelling kept, so "DOUBLE
        // PRECISION" stays upper case even though the single-word "BIGSERIAL" above is lowered.
        String[][] cases = {
            {"ADD COLUMN Nick character varying(20)", " ADD COLUMN \"nick\" character varying(20)"},
            {"ADD r DOUBLE PRECISION", " ADD COLUMN \"r\" DOUBLE PRECISION"},
            {"ADD n national character varying(5)", " ADD COLUMN \"n\" national character varying(5)"},
            {"ALTER COLUMN Stamp TYPE timestamp with time zone",
                " ALTER COLUMN \"stamp\" SET DATA TYPE timestamp with time zone"},
            {"ALTER t TYPE timestamp(3) without time zone", " ALTER COLUMN \"t\" SET DATA TYPE timestamp(3) without time zone"},
        };
        for (String[] c : cases) {
            assertEquals(c[1], roundTrip(c[0]), c[0]);
        }
        // The CREATE TABLE parse must get past a type of several words, and joinColumnNames is
        // expected to give only "id" for these two columns.
        CreateTableStatement create = new CreateTableStatement(
                new SqlParser("CREATE TABLE t (id serial, stamp timestamp with time zone)"), dialect);
        assertEquals("id", new ColumnNameJoiner().joinColumnNames(create));
    }

    @Test
    void alterParseErrors() throws Exception {
        // SET DEFAULT and DROP NOT NULL return null. A bare DROP, IF with no EXISTS, a string
        // literal as the new name and a FOREIGN KEY constraint all throw, and an unknown keyword
        // such as OWNER is named in the message.
        assertNull(dialect.parseAlterAction(new SqlParser("ALTER x SET DEFAULT 1")));
        assertNull(dialect.parseAlterAction(new SqlParser("ALTER x DROP NOT NULL")));
        assertThrows(SqlException.class, () -> dialect.parseAlterAction(new SqlParser("DROP")));
        assertThrows(SqlException.class, () -> dialect.parseAlterAction(new SqlParser("DROP IF x")));
        assertThrows(SqlException.class, () -> dialect.parseAlterAction(new SqlParser("RENAME TO 'x'")));
        assertThrows(SqlException.class, () -> dialect.parseAlterAction(new SqlParser("ADD CONSTRAINT c FOREIGN KEY (a)")));
        SqlException e = assertThrows(SqlException.class, () -> dialect.parseAlterAction(new SqlParser("OWNER TO u")));
        assertTrue(e.getMessage().contains("Unsupported ALTER TABLE action 'OWNER'"));
    }

    @Test
    void alterFormatErrorsWhenActionHasSeveralColumns() {
        // Formatting checks the column count on its own: two columns for add or drop and none for
        // a type change are all refused.
        SqlException add = assertThrows(SqlException.class,
                () -> dialect.formatAlterAction(new AddColumnAction(columns("a", "b"), false, false)));
        assertEquals("Add column action must have one column definition.", add.getMessage());
        assertThrows(SqlException.class, () -> dialect.formatAlterAction(new AlterColumnTypeAction(columns())));
        assertThrows(SqlException.class, () -> dialect.formatAlterAction(new DropColumnAction(columns("a", "b"), true)));
    }

    @Test
    void formatsColumnDefinitionsAndPrimaryKeys() throws Exception {
        // An identity value is printed in place of the data type, so "id" shows "serial" and not
        // "integer". The primary-key clause lists the flagged columns and is empty when none is
        // flagged.
        ColumnList<ColumnInfo> cols = columns("id", "n");
        cols.get(0).identity = "serial";
        cols.get(0).primaryKey = true;
        cols.get(1).defaultValue = "now()";
        assertEquals("\"id\" serial", dialect.formatColumnDefinition(cols.get(0)));
        assertEquals("\"n\" integer DEFAULT now()", dialect.formatColumnDefinition(cols.get(1)));
        assertEquals("PRIMARY KEY(\"id\")", dialect.formatPrimaryKey(cols));
        cols.get(0).primaryKey = false;
        assertEquals("", dialect.formatPrimaryKey(cols));
        // Setting an identity on a text column is refused when formatting.
        cols.get(1).identity = "serial";
        cols.get(1).dataType = "text";
        assertThrows(SqlException.class, () -> dialect.formatColumnDefinition(cols.get(1)));
        // The unary minus is kept, the unquoted qualifier s is quoted in lower case, and the
        // quoted "A" keeps its case.
        Expression negate = BaseDialect.parseExpression(new SqlParser("-s.\"A\""), new ParseContext(dialect));
        assertEquals("-\"s\".\"A\"", dialect.formatExpression(negate));
    }
}
