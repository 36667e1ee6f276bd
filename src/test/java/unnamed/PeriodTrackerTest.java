package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class PeriodTrackerTest {
    static final oz0 TIMELINE = new oz0(new Object[] {"a", "b", "c"}, new int[] {2, 1});

    // own ad: period a, group 1, ad 0
    static boolean reusable(int group, int ad, int next) {
        PeriodTracker tracker = new PeriodTracker(new PeriodContext(), "s", 0, new re0("a", 1, 0, 5, -1));
        return tracker.isReusable(new UpdateRequest(TIMELINE, 0, new re0("a", group, ad, 5, next)));
    }

    @Test
    public void reuseAcrossGroups() {
        assertTrue(reusable(1, 1, -1));
        assertFalse(reusable(0, 3, -1));
        assertTrue(reusable(-1, -1, 2));
        assertFalse(reusable(-1, -1, 1));
    }

    @Test
    public void resolveAcrossTimelines() {
        PeriodTracker tracker = new PeriodTracker(new PeriodContext(), "s", 1, new re0("c", 0, 0, 5, -1));
        oz0 moved = new oz0(new Object[] {"c", "d"}, new int[] {1, 1});
        assertTrue(tracker.resolveAfterTimelineChange(TIMELINE, moved));
        assertEquals(0, tracker.periodIndex);
        assertFalse(tracker.resolveAfterTimelineChange(moved, new oz0(new Object[] {"x"}, new int[] {1})));
    }
}
