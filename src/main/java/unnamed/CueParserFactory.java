/*
 * Says whether a track format has a cue parser, and makes one.
 */
package unnamed;

public interface CueParserFactory {
    boolean supportsFormat(TrackFormat format);

    int getCueReplacementBehavior(TrackFormat format);

    CueParser create(TrackFormat format);
}
