package unnamed;

import java.util.Objects;

/** A timeline: periods, by uid, in consecutive windows of the given sizes. */
public final class Timeline {
    public final Object[] periodUids;
    public final int[] windowSizes;

    public Timeline(Object[] periodUids, int[] windowSizes) {
        this.periodUids = periodUids;
        this.windowSizes = windowSizes;
    }

    /** The index of the period with this uid, or -1. */
    public int getIndexOfPeriod(Object uid) {
        for (int i = 0; i < periodUids.length; i++) {
            if (Objects.equals(periodUids[i], uid)) {
                return i;
            }
        }
        return -1;
    }

    /** The window count. */
    public int getWindowCount() {
        return windowSizes.length;
    }

    /** Fills data with the periods of window i. */
    public void getWindow(int i, PeriodData data) {
        int first = 0;
        for (int w = 0; w < i; w++) {
            first += windowSizes[w];
        }
        data.firstIndex = first;
        data.lastIndex = first + windowSizes[i] - 1;
    }

    /** The uid of period i. */
    public Object getUidOfPeriod(int i) {
        return periodUids[i];
    }

    /**
     * Fills period with the window of period i. withIds would ask for the period's uid too; a
     * PeriodInfo holds only its window, so it changes nothing.
     */
    public PeriodInfo getPeriod(int i, PeriodInfo period, boolean withIds) {
        int window = 0;
        int end = windowSizes[0];
        while (i >= end) {
            end += windowSizes[++window];
        }
        period.ownerIndex = window;
        return period;
    }
}
