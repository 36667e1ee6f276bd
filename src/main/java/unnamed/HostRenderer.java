package unnamed;

/** The host's own renderer, added after the engine's. */
public final class HostRenderer implements PlaybackRenderer {
    public final PlaybackHost host;

    public HostRenderer(PlaybackHost host) {
        this.host = host;
    }
}
