package unnamed;

import team.raavi.app.RecordingService;

/** A meeting was closed out without a recording; the state is idle unless a recorder runs. */
public final class MeetingFinishedEvent implements Runnable {
    public final String serverUuid;
    public final String uuid;
    public final int kind;

    public MeetingFinishedEvent(String serverUuid, String uuid, int kind) {
        this.serverUuid = serverUuid;
        this.uuid = uuid;
        this.kind = kind;
    }

    @Override
    public void run() {
        if (!RecordingService.recording) {
            RecorderStatus.current.phase = RecorderPhase.IDLE;
            RecorderStatus.current.currentId = null;
            RecorderStatus.current.serverUuid = null;
        }
    }
}
