package unnamed;

/** A part of the playback engine. */
public interface PlaybackComponent {
}
