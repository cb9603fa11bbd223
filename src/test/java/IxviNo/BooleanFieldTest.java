/*
 * Tests of BooleanField, which holds three states as ints: 0 when unset, 1 for true and 2 for
 * false. parse reads them from text, and getText and toXml write them out. Errors come as
 * FieldException codes: 107 for unreadable text and 104 for a value outside 0 to 2.
 */
package IxviNo;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

class BooleanFieldTest {

    private BooleanField field() {
        // Only the name "IsActive" matters to these cases; it appears in the tags and in the error
        // message.
        return new BooleanField(null, 0, "IsActive", "", 0, 0, 1);
    }

    @Test
    void parsesAndWritesTheThreeStates() {
        BooleanField f = field();
        // "True" reads as true regardless of case, and "0" reads as false. Empty text returns the
        // field to unset, written as empty tags.
        f.parse("True");
        assertEquals(1, f.getValue());
        assertTrue(f.isSpecified());
        assertEquals("<IsActive>true</IsActive>", f.toXml());
        f.parse("0");
        assertEquals(2, f.getValue());
        assertEquals("false", f.getText());
        f.parse("");
        assertEquals(0, f.getValue());
        assertFalse(f.isSpecified());
        assertEquals("<IsActive></IsActive>", f.toXml());
    }

    @Test
    void setValueAcceptsZeroToTwo() {
        BooleanField f = field();
        f.setValue(2);
        assertEquals("false", f.getText());
        assertTrue(f.isSpecified());
    }

    @Test
    void badTextIsError107() {
        FieldException e = assertThrows(FieldException.class, () -> field().parse("yes"));
        assertEquals(107, e.getCode());
    }

    @Test
    void valueOutOfRangeIsError104NamingTheField() {
        FieldException e = assertThrows(FieldException.class, () -> field().setValue(3));
        assertEquals(104, e.getCode());
        assertTrue(e.getMessage().contains("IsActive"));
        // Both ends of the range are checked: 3 and -1 each fall outside 0..2 and give 104.
        assertEquals(104, assertThrows(FieldException.class, () -> field().setValue(-1)).getCode());
    }
}
