package unnamed;

/** A playback event: its timeline, window index and media period (null when none). */
public final class UpdateRequest {
    public final oz0 timeline;
    public final int periodIndex;
    public final re0 periodId;

    public UpdateRequest(oz0 timeline, int periodIndex, re0 periodId) {
        this.timeline = timeline;
        this.periodIndex = periodIndex;
        this.periodId = periodId;
    }
}
