/*
 * Checks PeriodTracker: for a tracker holding period "a", group 1, ad 0, which update ids it
 * accepts as reusable, and whether it finds period "c" again after the timeline changes.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class PeriodTrackerTest {
    static final Timeline TIMELINE = new Timeline(new Object[] {"a", "b", "c"}, new int[] {2, 1});

    // own ad: period a, group 1, ad 0
    static boolean reusable(int group, int ad, int next) {
        // Each call builds a fresh tracker and context, so the four assertions share no state.
        PeriodTracker tracker = new PeriodTracker(new PeriodContext(), "s", 0, new MediaPeriodId("a", 1, 0, 5, -1));
        return tracker.isReusable(new UpdateRequest(TIMELINE, 0, new MediaPeriodId("a", group, ad, 5, next)));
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
        PeriodTracker tracker = new PeriodTracker(new PeriodContext(), "s", 1, new MediaPeriodId("c", 0, 0, 5, -1));
        Timeline moved = new Timeline(new Object[] {"c", "d"}, new int[] {1, 1});
        assertTrue(tracker.resolveAfterTimelineChange(TIMELINE, moved));
        // In moved, "c" is the first entry, so the resolved index is 0.
        assertEquals(0, tracker.periodIndex);
        // The new timeline has no "c", so resolving fails.
        assertFalse(tracker.resolveAfterTimelineChange(moved, new Timeline(new Object[] {"x"}, new int[] {1})));
    }
}
