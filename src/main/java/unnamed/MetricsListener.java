package unnamed;

/** Playback metrics; events add to them as they come, so the fields are not final. */
public final class MetricsListener {
    public long droppedFrames;
    public long playedFrames;
    public PlaybackError pendingError;
    public int loadDataType;
}
