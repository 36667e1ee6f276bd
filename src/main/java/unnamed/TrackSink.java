package unnamed;

/** Takes one track's samples. */
public interface TrackSink {
}
