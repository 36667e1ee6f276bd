package unnamed;

/** The media item playing. */
public final class MediaDetails {
}
