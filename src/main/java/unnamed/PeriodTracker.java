/*
 * Holds one period's index and an optional ad id, and compares them with positions from an
 * UpdateRequest and with Timeline changes. isReusable decides from window sequence numbers,
 * timeline period order and ad group and ad indexes whether a requested position lies after this
 * one. resolveAfterTimelineChange remaps periodIndex into a new timeline. It uses the holder's
 * periodData and period as scratch space, so their contents are overwritten on each call.
 */
package unnamed;

public final class PeriodTracker {
    public final PeriodContext holder;
    public boolean prepared;
    public final String uid;
    public boolean ended;
    public int periodIndex;
    public MediaPeriodId periodId;
    public long startPositionUs;

    public PeriodTracker(PeriodContext holder, String uid, int periodIndex, MediaPeriodId periodId) {
        this.holder = holder;
        this.uid = uid;
        this.periodIndex = periodIndex;
        // Without an id the start stays -1, and isReusable then returns false for any request that
        // carries an id.
        this.startPositionUs = periodId == null ? -1L : periodId.windowSequenceNumber;
        if (periodId == null || !periodId.isAd()) {
            return;
        }
        // Only ad ids are kept; a content id leaves periodId null.
        this.periodId = periodId;
    }

    public final boolean isReusable(UpdateRequest updateRequest) {
        MediaPeriodId mediaPeriodId = updateRequest.periodId;
        Timeline timeline = updateRequest.timeline;
        if (mediaPeriodId == null) {
            // Without an id in the request, only a different period index counts.
            return this.periodIndex != updateRequest.periodIndex;
        }
        long startPosition = this.startPositionUs;
        if (startPosition == -1) {
            return false;
        }
        if (mediaPeriodId.windowSequenceNumber > startPosition) {
            return true;
        }
        MediaPeriodId ownPeriodId = this.periodId;
        if (ownPeriodId == null) {
            return false;
        }
        int ownGroup = ownPeriodId.adGroupIndex;
        int eventIndex = timeline.getIndexOfPeriod(mediaPeriodId.periodUid);
        int ownIndex = timeline.getIndexOfPeriod(ownPeriodId.periodUid);
        // Returns false when the request lies in an earlier window sequence or an earlier timeline
        // period than this tracker's ad.
        if (mediaPeriodId.windowSequenceNumber < ownPeriodId.windowSequenceNumber || eventIndex < ownIndex) {
            return false;
        }
        if (eventIndex > ownIndex) {
            return true;
        }
        if (!mediaPeriodId.isAd()) {
            int nextGroup = mediaPeriodId.nextAdGroupIndex;
            // Content in the same period counts when it has no next ad group (-1) or its next
            // group comes after this ad's group.
            return nextGroup == -1 || nextGroup > ownGroup;
        }
        int eventGroup = mediaPeriodId.adGroupIndex;
        int eventIndexInGroup = mediaPeriodId.adIndexInAdGroup;
        // For example, own group 1 ad 0 against request group 1 ad 2 gives true, and against group
        // 0 gives false.
        return eventGroup > ownGroup || (eventGroup == ownGroup && eventIndexInGroup > ownPeriodId.adIndexInAdGroup);
    }

    public final boolean resolveAfterTimelineChange(Timeline oldTimeline, Timeline newTimeline) {
        int newIndex;
        int oldIndex = this.periodIndex;
        if (oldIndex < oldTimeline.getWindowCount()) {
            newIndex = -1;
            PeriodData periodData = this.holder.periodData;
            oldTimeline.getWindow(oldIndex, periodData);
            // The window's periods are scanned in order, and the first one whose uid still exists
            // in the new timeline decides the new index via its ownerIndex.
            int index = periodData.firstIndex;
            while (true) {
                if (index > periodData.lastIndex) {
                    break;
                }
                int targetIndex = newTimeline.getIndexOfPeriod(oldTimeline.getUidOfPeriod(index));
                if (targetIndex != -1) {
                    newIndex = newTimeline.getPeriod(targetIndex, this.holder.period, false).ownerIndex;
                    break;
                }
                index++;
            }
        } else {
            // An index outside the old timeline is kept only if it fits the new timeline's window
            // count, otherwise it becomes -1.
            newIndex = oldIndex >= newTimeline.getWindowCount() ? -1 : oldIndex;
        }
        this.periodIndex = newIndex;
        if (newIndex == -1) {
            return false;
        }
        MediaPeriodId mediaPeriodId = this.periodId;
        // An ad id whose period uid is gone from the new timeline also makes the result false,
        // though periodIndex stays updated.
        return mediaPeriodId == null || newTimeline.getIndexOfPeriod(mediaPeriodId.periodUid) != -1;
    }
}
