package unnamed;

/** The metadata of the media playing. */
public final class MediaMetadataInfo {
}
