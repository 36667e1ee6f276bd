package unnamed;

/** A renderer of a player. */
public interface PlaybackRenderer {
}
