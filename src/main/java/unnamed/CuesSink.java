/*
 * Receives each TimedCues value passed to onCues.
 */
package unnamed;

public interface CuesSink {
    void onCues(TimedCues cues);
}
