/*
 * Tests that ColumnNameJoiner lists, comma-joined in column order, the CREATE TABLE columns that
 * get values on their own. These are auto-increment columns and those whose default is NULL or a
 * function, but not those with a literal default. Any other statement, or null, gives "".
 */
package IxviNo;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

class ColumnNameJoinerTest {
    private final ColumnNameJoiner joiner = new ColumnNameJoiner();

    @Test
    void joinsAutoIncrementColumnsAndDefaultsWithoutValue() throws Exception {
        CreateTableStatement create = new CreateTableStatement(new SqlParser("CREATE TABLE s.t ("
                + "id serial, a int DEFAULT 1, b text DEFAULT NULL, c timestamp DEFAULT now(), "
                + "d int NOT NULL, e text DEFAULT 'x', CONSTRAINT pk PRIMARY KEY (id))"), new PostgreSqlDialect());
        // id is serial, b defaults to NULL and c to now(). a and e have literal defaults and d has
        // none, so they are left out.
        assertEquals("id,b,c", joiner.joinColumnNames(create));
        create = new CreateTableStatement(new SqlParser(
                "CREATE TABLE t (id int AUTO_INCREMENT PRIMARY KEY, n int)"), new BaseDialect());
        assertEquals("id", joiner.joinColumnNames(create));
        create = new CreateTableStatement(new SqlParser("CREATE TABLE t (id NUMBER GENERATED ALWAYS AS IDENTITY, "
                + "at DATE DEFAULT SYSDATE NOT NULL, n NUMBER DEFAULT -1)"), new OracleDdlDialect());
        // With OracleDdlDialect the names come back in upper case. The identity column and the
        // SYSDATE default count, while the -1 default does not.
        assertEquals("ID,AT", joiner.joinColumnNames(create));
    }

    @Test
    void otherStatementsGiveEmptyText() throws Exception {
        SqlStatement copy = new PostgreSqlDialect().parseStatement(new SqlParser("COPY t FROM 'f.csv'"));
        assertEquals("", joiner.joinColumnNames(copy));
        assertEquals("", joiner.joinColumnNames(null));
        // A column list left open fails as soon as the statement is parsed.
        assertThrows(SqlException.class, () -> new CreateTableStatement(new SqlParser("CREATE TABLE t (a int"), new BaseDialect()));
    }
}
