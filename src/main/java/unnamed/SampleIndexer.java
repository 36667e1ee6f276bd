package unnamed;

/** Maps a time to the stream's sample at it. */
public interface SampleIndexer {
    long getSampleIndex(long timeUs);
}
