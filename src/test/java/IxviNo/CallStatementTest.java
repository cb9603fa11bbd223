/*
 * Tests that CallStatement parses CALL and EXEC statements into a procedure name and a list of
 * parameters, and runs a procedure registered through SelectQuery.define. Each parameter is a
 * ColumnRef whose value is either a ColumnDefault for a literal, marker or bare name, or another
 * column for a named reference.
 */
package IxviNo;

import static org.junit.jupiter.api.Assertions.*;

import java.util.ArrayList;
import java.util.List;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class CallStatementTest {
    /**
     * Static so the BeforeAll hook can register AddItem to record each context it runs with; the
     * list lives across test methods.
     */
    private static final List<ExecutionContext> runs = new ArrayList<ExecutionContext>();
    private final BaseDialect dialect = new BaseDialect();

    @BeforeAll
    static void defineProcedures() {
        // AddItem is registered with no schema and Report under dbo. The statement "additem" still
        // finds AddItem, so the name is matched regardless of case.
        SelectQuery.define(null, null, "AddItem", runs::add);
        SelectQuery.define(null, "dbo", "Report", context -> { });
    }

    /**
     * Gives name=valueName:value for a literal or marker, or name=ref:column for a column value; a
     * null name prints as "null".
     */
    private static String describe(Column parameter) {
        Expression value = ((ColumnRef) parameter).getValue();
        String text = value instanceof ColumnDefault ? ((ColumnDefault) value).getName() + ":" + ((ColumnDefault) value).getValue()
                : "ref:" + ((Column) value).getName();
        return parameter.getName() + "=" + text;
    }

    @Test
    void callsTheProcedureWithPositionalParameters() throws Exception {
        CallStatement call = new CallStatement(new SqlParser("CALL additem(?, ?)"), dialect);
        assertEquals(2, call.getParameters().size());
        // A ? marker has no parameter name; its value keeps "?" as its name and null as its value.
        assertEquals("null=?:null", describe(call.getParameters().get(1)));
        ExecutionContext transaction = new ExecutionContext() { };
        call.execute(transaction);
        // The registered AddItem lambda adds the context, so runs holds only the one passed to
        // execute.
        assertEquals(List.of(transaction), runs);
        assertEquals(0, new CallStatement(new SqlParser("CALL AddItem()"), dialect).getParameters().size());
    }

    @Test
    void keepsNamesAndLiterals() throws Exception {
        // In the EXEC case the dbo prefix is accepted, @a = 1 keeps @a as the parameter name, and
        // a bare @d becomes a nameless parameter whose value is named @d. In CALL form, ref =
        // other gives a column reference, while a bare positional name becomes a literal.
        String[][] cases = {
            {"EXEC dbo.Report @a = 1, @b = 'x', @c = NULL, @d", "@a=null:1 @b=null:x @c=null:null null=@d:null"},
            {"CALL AddItem(name = 'Pen', qty = 3, ok = TRUE, ref = other)", "name=null:Pen qty=null:3 ok=null:TRUE ref=ref:other"},
            {"CALL AddItem(12, -3, 'abc', FALSE, NULL, bare)",
                "null=null:12 null=null:-3 null=null:abc null=null:FALSE null=null:null null=null:bare"},
        };
        for (String[] c : cases) {
            CallStatement call = new CallStatement(new SqlParser(c[0]), dialect);
            StringBuilder sb = new StringBuilder();
            for (Column parameter : call.getParameters()) {
                sb.append(sb.length() > 0 ? " " : "").append(describe(parameter));
            }
            assertEquals(c[1], sb.toString(), c[0]);
        }
    }

    @Test
    void refusesAMissingOrUnknownProcedure() {
        // An empty CALL fails on the missing name, and an unknown procedure fails as soon as the
        // statement is built, before any execute.
        SqlException e = assertThrows(SqlException.class, () -> new CallStatement(new SqlParser("CALL"), dialect));
        assertTrue(e.getMessage().startsWith("Expected stored procedure name but statement ended prematurely."));
        e = assertThrows(SqlException.class, () -> new CallStatement(new SqlParser("EXEC Nothing 1"), dialect));
        assertEquals("Stored procedure Nothing does not exist.", e.getMessage());
    }
}
