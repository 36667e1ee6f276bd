package unnamed;

/** A playback event: its timeline, window index and media period (null when none). */
public final class UpdateRequest {
    public final Timeline timeline;
    public final int periodIndex;
    public final MediaPeriodId periodId;

    public UpdateRequest(Timeline timeline, int periodIndex, MediaPeriodId periodId) {
        this.timeline = timeline;
        this.periodIndex = periodIndex;
        this.periodId = periodId;
    }
}
