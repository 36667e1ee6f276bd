package unnamed;

/** Parses a subtitle format into cues. */
public interface CueParser {
}
