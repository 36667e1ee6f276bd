/*
 * Reads a stream, builds its seek map and starts seeking to positions.
 */
package unnamed;

public interface StreamSeeker {
    SeekMapping createSeekMap();

    long read(StreamInput input);

    void startSeek(long position);
}
