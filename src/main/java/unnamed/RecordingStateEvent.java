/*
 * Runnables that RecorderStatus.post runs on the main thread to move the shared recording state
 * through start, end and silencing.
 */
package unnamed;

import android.os.SystemClock;

import team.raavi.app.RecordingService;

/** 0: the recording started, 1: it ended, 2: its capture is silenced, 3: capture is back. */
public final class RecordingStateEvent implements Runnable {
    public final RecordingService service;
    public final String uuid;
    public final int kind;
    /**
     * Taken at construction, so the start time is when the event was made even if post defers it.
     */
    public final long atMs = SystemClock.elapsedRealtime();

    public RecordingStateEvent(RecordingService service, String uuid, int kind) {
        this.service = service;
        this.uuid = uuid;
        this.kind = kind;
    }

    @Override
    public void run() {
        RecorderStatus s = RecorderStatus.current;
        switch (kind) {
            case 0:
                s.phase = RecorderPhase.RECORDING;
                s.currentId = uuid;
                // The server uuid is read from the service when the event runs, not when it was
                // made.
                s.serverUuid = service.serverUuid;
                s.recordingStartMs = atMs;
                s.offline = false;
                s.silenced = false;
                break;
            // Ending leaves offline, the start time and upload progress as they were.
            case 1:
                s.phase = RecorderPhase.IDLE;
                s.currentId = null;
                s.serverUuid = null;
                s.silenced = false;
                break;
            // Any kind besides 0 and 1 sets silenced only for 2, so 3 clears it.
            default:
                s.silenced = kind == 2;
                break;
        }
    }
}
