package unnamed;

import team.raavi.app.RecordingService;

/**
 * 0: the main-thread tick that tells the listeners the running time each second. 1: the upload
 * tick on the upload thread, which sends what the recorder wrote since the last chunk.
 */
public final class TickRunnable implements Runnable {
    public final RecordingService service;
    public final int kind;

    public TickRunnable(RecordingService service, int kind) {
        this.service = service;
        this.kind = kind;
    }

    @Override
    public void run() {
        if (kind == 0) {
            RecorderStatus.tellListeners();
            if (RecordingService.recording) service.mainHandler.postDelayed(this, 1000);
        } else {
            service.uploadChunk(false);
            if (RecordingService.recording) service.ioHandler.postDelayed(this, 10000);
        }
    }
}
