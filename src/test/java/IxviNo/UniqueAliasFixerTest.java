/*
 * Tests UniqueAliasFixer, which renames duplicate aliases in a parsed select list. parse builds a
 * ParseContext with BaseDialect from a select-list string and a SelectQuery for the table, or none
 * when table is null. apply rewrites the aliases in place. Errors are added to the shared errors
 * list instead of being thrown, and settings without FixUniqueAlias leave every alias as it was.
 */
package IxviNo;

import static org.junit.jupiter.api.Assertions.*;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

class UniqueAliasFixerTest {
    private final List<Exception> errors = new ArrayList<Exception>();
    private final UniqueAliasFixer fixer = new UniqueAliasFixer(new FixerSettings(FixType.FixUniqueAlias), errors);

    private ParseContext parse(String selectList, String table) throws Exception {
        ParseContext ctx = new ParseContext(new BaseDialect());
        ctx.setColumns(ColumnParser.parseColumnList(new SqlParser(selectList), ctx));
        ctx.setSelectQuery(table == null ? null : SelectQuery.parse(table));
        return ctx;
    }

    private static String aliases(ParseContext ctx) {
        StringBuilder sb = new StringBuilder();
        for (Column c : ctx.getColumns()) {
            sb.append(sb.length() > 0 ? "," : "").append(c.getAlias());
        }
        return sb.toString();
    }

    @Test
    void duplicateAliasesAreNumbered() throws Exception {
        // each aliased column, function or expression gets the count of its duplicates; constants keep theirs
        ParseContext ctx = parse("a AS x, UPPER(b) AS x, c x, 1 AS x, d AS y, t.e AS y, u.f AS y", "t");
        ctx.getColumns().add(new TernaryExpression("SUBSTRING", "X", new ColumnRef("s"), null, null));
        ctx.getColumns().add(new FunctionExpression("POSITION", "y", "IN", true, new ColumnDefault(DataType.STRING, "z"),
                new ColumnList<Expression>()));
        fixer.apply(ctx, new DriverContext());
        assertTrue(errors.isEmpty());
        // Traced: in the x group a, UPPER(b) and c become x1, x2 and x3 while the constant keeps
        // x. Matching ignores case, so SUBSTRING's X carries on the count as X4. In the y group
        // only t.e and the added POSITION are numbered, as y1 and y2.
        assertEquals("x1,x2,x3,x,y,y1,y,X4,y2", aliases(ctx));
        // Renaming changes only the alias: the function keeps its one argument and POSITION keeps
        // its IN operator.
        assertEquals(1, ((UnaryExpression) ctx.getColumns().get(1)).getArguments().size());
        assertEquals("IN", ((FunctionExpression) ctx.getColumns().get(8)).getOperator());
    }

    @Test
    void errorsAreCollectedAndOffMeansUntouched() throws Exception {
        // a table on one column and no query to match it against
        fixer.keep(parse("t.a AS x, b AS x", null), new DriverContext());
        assertEquals(1, errors.size());

        ParseContext ctx = parse("a AS x, b AS x", "t");
        // A FixerSettings with no fix type leaves the duplicates as they are.
        new UniqueAliasFixer(new FixerSettings(), errors).apply(ctx, new DriverContext());
        assertEquals("x,x", aliases(ctx));
    }
}
