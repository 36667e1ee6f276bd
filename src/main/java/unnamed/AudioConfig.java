package unnamed;

/** The audio output's settings. */
public final class AudioConfig {
}
