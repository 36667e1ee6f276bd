package unnamed;

/** Listens to one player's renderers. */
public final class PlayerListener {
    public final PlayerState player;

    public PlayerListener(PlayerState player) {
        this.player = player;
    }
}
