/*
 * Checked exception holding a playback failure message, kept by MetricsListener.
 */
package unnamed;

public final class PlaybackError extends Exception {
    public PlaybackError(String message) {
        super(message);
    }
}
