package unnamed;

import android.content.Context;
import android.media.MediaRecorder;

import java.io.File;

/** The voice question recorder of the activity and the file it writes. */
public final class RecorderBridge {
    public final Context context;
    public MediaRecorder recorder;
    public File output;

    public RecorderBridge(Context context) {
        this.context = context;
    }

    /** Stops a running recording and drops its file. */
    public void cancel() {
        if (recorder != null) {
            try {
                recorder.stop();
            } catch (RuntimeException e) {
                // nothing valid was recorded
            }
            recorder.release();
            recorder = null;
        }
        if (output != null) {
            output.delete();
            output = null;
        }
    }

    public void release() {
        cancel();
    }
}
