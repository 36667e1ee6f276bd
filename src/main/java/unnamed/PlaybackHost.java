package unnamed;

import android.content.Context;

/** What hosts playback: the context its renderers are built in. */
public final class PlaybackHost {
    public final Context context;

    public PlaybackHost(Context context) {
        this.context = context;
    }
}
