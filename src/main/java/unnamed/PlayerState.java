package unnamed;

/** What a player shows now. */
public final class PlayerState {
    public final MediaMetadataInfo metadata;

    public PlayerState(MediaMetadataInfo metadata) {
        this.metadata = metadata;
    }
}
