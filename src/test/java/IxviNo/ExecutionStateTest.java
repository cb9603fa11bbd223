/*
 * Checks ExecutionState's counters, its slots looked up by id, and its sessions. Slot is a
 * StateSlot stub that records each signal it receives.
 */
package IxviNo;

import static org.junit.jupiter.api.Assertions.*;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

class ExecutionStateTest {

    static class Slot implements StateSlot {
        final long id;
        final List<Integer> signals = new ArrayList<>();

        Slot(long id) {
            this.id = id;
        }

        public long getId() {
            return id;
        }

        public void signal(int signal) {
            signals.add(signal);
        }
    }

    @Test
    void countsAndSignalsSlotsWhenSequenceRunsOut() {
        ExecutionState state = new ExecutionState();
        Slot a = new Slot(7), b = new Slot(9);
        state.addSlot(a);
        state.addSlot(b);
        // With a sequence count of 2, the first tick leaves the slots untouched; the second brings
        // the count to 0, and every added slot is then signalled with 1.
        state.setSequenceRemaining(2);
        state.tick();
        assertTrue(a.signals.isEmpty());
        state.tick();
        assertEquals(List.of(1), a.signals);
        assertEquals(List.of(1), b.signals);
        assertEquals(0, state.getSequenceRemaining());
        assertEquals(2, state.getStatementsRun());
        // Each tick counts one statement run and lowers the pending count, so after two ticks it
        // is 0x7DE less 2.
        assertEquals(0x7DE - 2, state.getPendingCount());
        state.recordRow();
        assertEquals(1, state.getRowsSent());
        // recordRow raises rows sent by one and lowers rows remaining by one.
        assertEquals(0x7DE - 1, state.getRowsRemaining());
        assertSame(b, state.findSlot(9));
        assertNull(state.findSlot(8));
    }

    @Test
    void sessionsGetIncreasingIdsAndAreFoundAndRemovedById() {
        ExecutionState state = new ExecutionState();
        SessionEntry first = new SessionEntry(), second = new SessionEntry();
        state.addSession(first);
        state.addSession(second);
        // Sessions are numbered in the order they are added, starting at 0.
        assertEquals(0, first.getId());
        assertEquals(1, second.getId());
        assertSame(second, state.findSession(1));
        state.removeSession(0);
        assertNull(state.findSession(0));
        // Removing session 0 leaves session 1 findable under its own id.
        assertSame(second, state.findSession(1));
        // reset drops every session, and ids start again at 0.
        state.reset();
        assertNull(state.findSession(1));
        assertEquals(0, state.nextId());
    }
}
