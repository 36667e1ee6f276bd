package unnamed;

import android.content.Context;

/**
 * Closes out a meeting that has no audio: its server meeting, when there is one, is discarded and
 * its pending entry dropped.
 */
public final class PendingMeetingTask implements Runnable {
    public final Context context;
    public final String uuid;
    public final String serverUuid;
    public final MeetingApiClient client;
    public final int kind;

    public PendingMeetingTask(Context context, String uuid, String serverUuid, MeetingApiClient client, int kind) {
        this.context = context;
        this.uuid = uuid;
        this.serverUuid = serverUuid;
        this.client = client;
        this.kind = kind;
    }

    @Override
    public void run() {
        if (serverUuid != null && client != null) {
            try {
                client.discardMeeting(serverUuid, "no_audio");
            } catch (Exception e) {
                // The meeting stays on the server; nothing on the device waits for it.
            }
        }
        MeetingSessions.INSTANCE.clearMeeting(context, uuid);
    }
}
