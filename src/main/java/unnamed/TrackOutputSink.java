package unnamed;

/** Takes what an extractor finds: its tracks, their end, and the seek map. */
public interface TrackOutputSink {
    TrackSink track(int id, int type);

    void endTracks();

    void seekMap(SeekMapping seekMapping);
}
