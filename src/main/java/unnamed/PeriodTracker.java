package unnamed;

public final class PeriodTracker {
    public final PeriodContext holder;
    public boolean prepared;
    public final String uid;
    public boolean ended;
    public int periodIndex;
    public re0 periodId;
    public long startPositionUs;

    public PeriodTracker(PeriodContext holder, String uid, int periodIndex, re0 periodId) {
        this.holder = holder;
        this.uid = uid;
        this.periodIndex = periodIndex;
        this.startPositionUs = periodId == null ? -1L : periodId.d;
        if (periodId == null || !periodId.b()) {
            return;
        }
        this.periodId = periodId;
    }

    public final boolean isReusable(UpdateRequest updateRequest) {
        re0 mediaPeriodId = updateRequest.periodId;
        oz0 timeline = updateRequest.timeline;
        if (mediaPeriodId == null) {
            return this.periodIndex != updateRequest.periodIndex;
        }
        long startPosition = this.startPositionUs;
        if (startPosition == -1) {
            return false;
        }
        if (mediaPeriodId.d > startPosition) {
            return true;
        }
        re0 ownPeriodId = this.periodId;
        if (ownPeriodId == null) {
            return false;
        }
        int ownGroup = ownPeriodId.b;
        int eventIndex = timeline.b(mediaPeriodId.a);
        int ownIndex = timeline.b(ownPeriodId.a);
        if (mediaPeriodId.d < ownPeriodId.d || eventIndex < ownIndex) {
            return false;
        }
        if (eventIndex > ownIndex) {
            return true;
        }
        if (!mediaPeriodId.b()) {
            int nextGroup = mediaPeriodId.e;
            return nextGroup == -1 || nextGroup > ownGroup;
        }
        int eventGroup = mediaPeriodId.b;
        int eventIndexInGroup = mediaPeriodId.c;
        return eventGroup > ownGroup || (eventGroup == ownGroup && eventIndexInGroup > ownPeriodId.c);
    }

    public final boolean resolveAfterTimelineChange(oz0 oldTimeline, oz0 newTimeline) {
        int newIndex;
        int oldIndex = this.periodIndex;
        if (oldIndex < oldTimeline.o()) {
            newIndex = -1;
            PeriodData periodData = this.holder.periodData;
            oldTimeline.n(oldIndex, periodData);
            int index = periodData.firstIndex;
            while (true) {
                if (index > periodData.lastIndex) {
                    break;
                }
                int targetIndex = newTimeline.b(oldTimeline.l(index));
                if (targetIndex != -1) {
                    newIndex = newTimeline.f(targetIndex, this.holder.period, false).ownerIndex;
                    break;
                }
                index++;
            }
        } else {
            newIndex = oldIndex >= newTimeline.o() ? -1 : oldIndex;
        }
        this.periodIndex = newIndex;
        if (newIndex == -1) {
            return false;
        }
        re0 mediaPeriodId = this.periodId;
        return mediaPeriodId == null || newTimeline.b(mediaPeriodId.a) != -1;
    }
}
