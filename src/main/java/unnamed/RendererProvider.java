package unnamed;

import android.os.Handler;

/** Builds a player's renderers; each reports its events to its listener on the handler. */
public interface RendererProvider {
    PlaybackRenderer[] createRenderers(Handler handler, PlayerListener video, PlayerListener audio,
            PlayerListener text, PlayerListener metadata);
}
