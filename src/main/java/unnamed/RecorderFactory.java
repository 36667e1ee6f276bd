package unnamed;

import android.content.Context;
import android.media.MediaRecorder;

public final class RecorderFactory {
    private RecorderFactory() {}

    /** API 31+: the recorder is tied to the context's attribution. */
    public static MediaRecorder create(Context context) {
        return new MediaRecorder(context);
    }
}
