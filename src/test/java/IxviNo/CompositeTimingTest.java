/*
 * Checks that CompositeTiming runs each of its operations once per run and reports the sum of
 * their elapsed times. It uses Step stubs whose time is fixed and whose run only counts calls.
 */
package IxviNo;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

class CompositeTimingTest {

    // An operation whose every run takes the given time and counts its runs.
    static class Step implements TimedOperation {
        final long took;
        int runs;

        Step(long took) {
            this.took = took;
        }

        public void run() {
            runs++;
        }

        public long getElapsed() {
            return took;
        }
    }

    @Test
    void runsEachComponentAndTotalsTheirTimes() {
        Step a = new Step(15), b = new Step(27);
        CompositeTiming timing = new CompositeTiming(new TimedOperation[] {a, b});
        timing.run();
        assertEquals(1, a.runs);
        assertEquals(1, b.runs);
        assertEquals(42, timing.getElapsed());
        timing.run();
        // The total stays 42 after a second run, so elapsed time is the sum of the components'
        // times at that point, not a running total across runs.
        assertEquals(42, timing.getElapsed());
    }
}
