/*
 * Tests the MySqlStatementParser singleton. parseExpression handles system variables and POSITION,
 * and parseStatement maps statements to ExpressionContext subclasses whose getters expose their
 * parts. render rewrites parsed statements into a normalised form, and LIMIT on UPDATE or DELETE
 * is refused. Input the dialect does not take returns null and leaves the parser at position 0, so
 * nothing is consumed. The parse helper also requires the whole input to be consumed.
 */
package IxviNo;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

class MySqlStatementParserTest {
    /**
     * getInstance returns a wider type, so the cast is needed to reach parseStatement and render.
     */
    private final MySqlStatementParser dialect = (MySqlStatementParser) MySqlStatementParser.getInstance();

    /**
     * Checking isEnd makes a statement that was only partly consumed fail, with the SQL as the
     * message.
     */
    private ExpressionContext parse(String sql) throws Exception {
        SqlParser parser = new SqlParser(sql);
        ExpressionContext context = dialect.parseStatement(parser);
        assertTrue(parser.isEnd(), sql);
        return context;
    }

    /**
     * Assumes a UnaryExpression whose argument i is a ColumnDefault, and returns that argument's
     * value.
     */
    private static Object arg(Expression expr, int i) {
        return ((ColumnDefault) ((UnaryExpression) expr).getArguments().get(i)).getValue();
    }

    @Test
    void parsesSystemVariablesAndPosition() throws Exception {
        // With no scope prefix the scope argument is GLOBAL, and a prefix gives its own scope.
        String[][] cases = {{"@@version", "version", "GLOBAL"}, {"@@SESSION.sql_mode", "sql_mode", "SESSION"},
            {"@@GLOBAL.max_connections", "max_connections", "GLOBAL"}};
        for (String[] c : cases) {
            SqlParser parser = new SqlParser(c[0]);
            Expression expr = dialect.parseExpression(parser);
            assertEquals("MYSQL_SYSTEM_VARIABLE", ((UnaryExpression) expr).getName());
            assertEquals(c[1], arg(expr, 0));
            assertEquals(c[2], arg(expr, 1));
            assertTrue(parser.isEnd());
        }
        SqlParser parser = new SqlParser("POSITION('b' IN name)");
        UnaryExpression position = (UnaryExpression) dialect.parseExpression(parser);
        assertEquals("POSITION", position.getName());
        assertEquals("b", arg(position, 0));
        assertEquals("name", ((Column) position.getArguments().get(1)).getName());
        assertTrue(parser.isEnd());
        // A column in place of the string before IN, a missing parenthesis, or a bare name each
        // yield null with nothing consumed.
        for (String other : new String[] {"POSITION(x IN name)", "POSITION 'b'", "name"}) {
            parser = new SqlParser(other);
            assertNull(dialect.parseExpression(parser), other);
            assertEquals(0, parser.getPosition(), other);
        }
    }

    @Test
    void handsEachStatementToItsContext() throws Exception {
        // Both COMMIT and START TRANSACTION map to TransactionContext, and an "@x :=" assignment
        // maps to VariableContext.
        Object[][] kinds = {{"@x := 5", VariableContext.class}, {"SHOW TABLES", ShowContext.class},
            {"EXPLAIN SELECT 1", DescribeContext.class}, {"SET a = 1", SetContext.class}, {"USE db", UseContext.class},
            {"HELP 'contents'", HelpContext.class}, {"CREATE USER bob", CreateUserContext.class},
            {"CREATE DATABASE db", CreateDatabaseContext.class}, {"DROP DATABASE db", DropContext.class},
            {"ALTER USER bob ACCOUNT LOCK", AlterContext.class}, {"GRANT r1 TO bob", GrantContext.class},
            {"REVOKE SELECT ON *.* FROM bob", RevokeContext.class}, {"COMMIT", TransactionContext.class},
            {"START TRANSACTION", TransactionContext.class}, {"UPDATE t SET a = 1", UpdateContext.class},
            {"DELETE FROM t", DeleteContext.class}};
        for (Object[] kind : kinds) {
            assertEquals(kind[1], parse((String) kind[0]).getClass(), (String) kind[0]);
        }
        // CREATE DATABASE and DROP DATABASE are taken above, but CREATE TABLE and DROP TABLE are
        // not, so the choice depends on more than the first keyword.
        for (String other : new String[] {"CREATE TABLE t (a int)", "DROP TABLE t", "SELECT 1"}) {
            SqlParser parser = new SqlParser(other);
            assertNull(dialect.parseStatement(parser), other);
            assertEquals(0, parser.getPosition(), other);
        }
        // A versioned comment splits into its version number and the statement text inside it.
        CommentContext comment = (CommentContext) dialect.parseStatement(new SqlParser("/*!40101 SET NAMES utf8 */"));
        assertEquals("40101", comment.getVersion());
        assertEquals("SET NAMES utf8", comment.getStatement());
    }

    @Test
    void contextsReadTheirParts() throws Exception {
        VariableContext variable = (VariableContext) parse("@@session.autocommit");
        assertEquals("autocommit", variable.getName());
        // Scope is uppercased: "session" comes back as "SESSION".
        assertEquals("SESSION", variable.getScope());

        ShowContext show = (ShowContext) parse("SHOW FULL COLUMNS FROM t FROM db LIKE 'a%'");
        assertTrue(show.isFull());
        assertEquals("COLUMNS", show.getKind());
        assertEquals("t", show.getObject().getName());
        assertEquals("db", show.getDatabase());
        assertEquals("a%", show.getLike());
        // The kind keeps everything after SHOW, with keywords in uppercase and the quoted user
        // text as written.
        assertEquals("GRANTS FOR 'app'@'%'", ((ShowContext) parse("show grants for 'app'@'%'")).getKind());

        SetContext set = (SetContext) parse("SET NAMES utf8mb4 COLLATE bin, @@GLOBAL.x = 0, y = ON, @u := 'v'");
        // NAMES, COLLATE and a bare name default to SESSION, @@GLOBAL gives GLOBAL, and a user
        // variable has a null scope and is stored without its @.
        String[] expected = {"SESSION NAMES", "SESSION COLLATE", "GLOBAL x", "SESSION y", "null u"};
        for (int i = 0; i < expected.length; i++) {
            SetContext.Assignment a = set.getAssignments().get(i);
            assertEquals(expected[i], a.scope + " " + a.name);
        }

        GrantContext grant = (GrantContext) parse("GRANT SELECT, UPDATE (a, b) ON db.* TO 'bob'@'localhost' WITH GRANT OPTION");
        // Privileges keep their column lists, the level stays as written, and each user renders
        // with quoted name and host.
        assertEquals("[SELECT, UPDATE (a, b)]", grant.getPrivileges().toString());
        assertEquals("db.*", grant.getLevel());
        assertEquals("'bob'@'localhost'", grant.getUsers().get(0).toSql());
        assertTrue(grant.isGrantOption());

        TransactionContext lock = (TransactionContext) parse("LOCK TABLES t READ LOCAL, u AS x WRITE");
        assertEquals("LOCK", lock.getAction());
        // One lock type per table; the alias in "u AS x" does not appear in the type.
        assertEquals("[READ LOCAL, WRITE]", lock.getLockTypes().toString());
        assertEquals("sp", ((TransactionContext) parse("ROLLBACK TO SAVEPOINT sp")).getSavepoint());

        UpdateContext update = (UpdateContext) parse("UPDATE t AS x SET a = a + 1, b = 'q' WHERE id IN (1, 2) ORDER BY id");
        // Values render back as expressions, while WHERE and ORDER BY come back as plain text.
        assertEquals("[a + 1, 'q']", update.getValues().toString());
        assertEquals("id IN (1, 2)", update.getWhere());
        assertEquals("id", update.getOrderBy());
    }

    @Test
    void setValuesAreExpressionsWithOperatorsAndParameters() throws Exception {
        // Values are full expressions: "@total + 5" becomes a BinaryExpression whose left side is
        // a ColumnDefault that keeps the @, and "?" becomes a ColumnDefault named "?"; a trailing
        // operator throws SqlException.
        SetContext set = (SetContext) parse("SET @total = @total + 5, @share = 100 / 4, @n = ?");
        BinaryExpression total = (BinaryExpression) set.getAssignments().get(0).value;
        assertEquals("@total", ((ColumnDefault) total.getLeft()).getName());
        assertEquals("+", total.getOperator());
        assertEquals("/", ((BinaryExpression) set.getAssignments().get(1).value).getOperator());
        assertEquals("?", ((ColumnDefault) set.getAssignments().get(2).value).getName());
        assertThrows(SqlException.class, () -> parse("SET @x = 1 +"));
    }

    @Test
    void rendersDatabaseAndUserStatements() throws Exception {
        // Rendering backquotes database names, drops DEFAULT and "=", turns CHARSET into CHARACTER
        // SET, quotes user and host, and adds '%' where no host is given; DROP USER comes back
        // exactly as written, double space included.
        String[][] cases = {
            {"CREATE DATABASE IF NOT EXISTS shop DEFAULT CHARACTER SET = utf8mb4 COLLATE utf8mb4_bin",
                "CREATE DATABASE IF NOT EXISTS `shop` CHARACTER SET utf8mb4 COLLATE utf8mb4_bin"},
            {"CREATE USER bob@localhost IDENTIFIED BY 'pw', 'ann' ACCOUNT LOCK",
                "CREATE USER 'bob'@'localhost' IDENTIFIED BY 'pw', 'ann'@'%' ACCOUNT LOCK"},
            {"ALTER DATABASE shop CHARSET latin1", "ALTER DATABASE `shop` CHARACTER SET latin1"},
            {"ALTER USER IF EXISTS bob IDENTIFIED BY 'new'", "ALTER USER IF EXISTS 'bob'@'%' IDENTIFIED BY 'new'"},
            {"DROP USER  bob", "DROP USER  bob"},
        };
        for (String[] c : cases) {
            assertEquals(c[1], dialect.render(parse(c[0])), c[0]);
        }
    }

    @Test
    void refusesUpdateAndDeleteLimit() throws Exception {
        // The refusal is a RuntimeException whose message names the statement and whose cause is a
        // ParseException.
        RuntimeException e = assertThrows(RuntimeException.class, () -> parse("UPDATE t SET a = 1 LIMIT 3"));
        assertEquals("The LIMIT clause for UPDATE is not supported.", e.getMessage());
        assertInstanceOf(ParseException.class, e.getCause());
        e = assertThrows(RuntimeException.class, () -> parse("DELETE FROM t WHERE a = 1 LIMIT 10"));
        assertEquals("The LIMIT clause for DELETE is not supported.", e.getMessage());
        // A quoted 'LIMIT' is a string literal, not the clause; QUICK is accepted and the schema
        // is split from the table name.
        DeleteContext delete = (DeleteContext) parse("DELETE QUICK FROM db.t WHERE a = 'LIMIT'");
        assertEquals("db", delete.getTable().getSchema());
        assertEquals("a = 'LIMIT'", delete.getWhere());
    }
}
