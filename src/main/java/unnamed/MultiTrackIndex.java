package unnamed;

/** The seek maps of a stream's tracks. */
public final class MultiTrackIndex {
    public final SeekPointMap[] tracks;

    public MultiTrackIndex(SeekPointMap... tracks) {
        this.tracks = tracks;
    }
}
