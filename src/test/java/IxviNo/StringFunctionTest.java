/*
 * Tests CoalesceFunction and TwoArgumentFunction through both forms of evaluate: a value followed
 * by its parameters, and a single array whose first element is the value.
 */
package IxviNo;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

class StringFunctionTest {
    @Test
    void coalesceGivesTheSecondParameterOrTheFirstForNull() throws Exception {
        CoalesceFunction coalesce = new CoalesceFunction();
        // A null value gives the first parameter. A non-null value gives the second parameter if
        // there is one, otherwise the value itself. With no parameters and a null value the result
        // is an empty string.
        assertEquals("none", coalesce.evaluate(null, new String[] {"none", "some"}));
        assertEquals("some", coalesce.evaluate("x", new String[] {"none", "some"}));
        assertEquals("x", coalesce.evaluate("x", new String[] {"none"}));
        assertEquals("", coalesce.evaluate(null, new String[0]));
        assertEquals("none", coalesce.evaluate(new String[] {null, "none", "some"}));
    }

    @Test
    void twoArgumentFunctionFormatsItsValue() throws Exception {
        TwoArgumentFunction format = new TwoArgumentFunction();
        // The format is applied as a number or a date pattern, depending on the value. Booleans
        // become "1" or "0" whatever the pattern, and text that is neither a number nor a date
        // comes back unchanged.
        assertEquals("1,234.50", format.evaluate(new String[] {"1234.5", "#,##0.00"}));
        assertEquals("31/01/2024", format.evaluate(new String[] {"2024-01-31", "dd/MM/yyyy"}));
        assertEquals("25.12.2023", format.evaluate(new String[] {"2023-12-25", "dd.MM.yyyy"}));
        assertEquals("2024-01-31 09:05", format.evaluate(new String[] {"2024-01-31T09:05:00", "yyyy-MM-dd HH:mm"}));
        assertEquals("1", format.evaluate(new String[] {"TRUE", ""}));
        assertEquals("0", format.evaluate("false", new String[] {"#"}));
        assertEquals("abc", format.evaluate(new String[] {"abc", "#"}));
    }

    @Test
    void twoArgumentFunctionRefusesOtherCounts() {
        TwoArgumentFunction format = new TwoArgumentFunction();
        // One argument and three arguments both fail with the same message.
        for (String[] args : new String[][] {{"1"}, {"1", "#", "x"}}) {
            ProviderException e = assertThrows(ProviderException.class, () -> format.evaluate(args));
            assertEquals("TwoArgumentFunction: Two parameters are required.", e.getMessage());
        }
    }
}
