package unnamed;

/** Where a stream can be entered for a given time. */
public interface SeekPointMap {
    boolean isSeekable();

    SeekPointPair getSeekPoints(long timeUs);

    long getDurationUs();
}
