package unnamed;

import android.os.Handler;

import java.util.Map;

/**
 * A plain pair. As a method call from the Dart side, second is the method name and first the
 * arguments map. As the playback engine's renderers factory it is built with a context and an
 * extension mode; the engine is not part of this app, so it contributes no renderers.
 */
public final class PairHolder implements RendererProvider {
    public final Object first;
    public final Object second;

    public PairHolder(Object first, Object second) {
        this.first = first;
        this.second = second;
    }

    /** Reads one argument of a method call; null when there are no arguments or no such key. */
    public final Object argument(String key) {
        return first instanceof Map ? ((Map) first).get(key) : null;
    }

    @Override
    public final PlaybackRenderer[] createRenderers(Handler handler, PlayerListener video, PlayerListener audio,
            PlayerListener text, PlayerListener metadata) {
        return new PlaybackRenderer[0];
    }
}
