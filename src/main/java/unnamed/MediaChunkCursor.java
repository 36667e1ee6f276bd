package unnamed;

/** Walks media chunks: next moves to the following one, false past the last. */
public interface MediaChunkCursor {
    boolean next();

    long getChunkStartTimeUs();

    long getChunkEndTimeUs();
}
