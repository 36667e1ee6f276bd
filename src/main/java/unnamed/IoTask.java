/*
 * Runs on the upload thread once recording stops. A kind-0 task sends the last chunk and, when
 * every byte has gone, finalizes the server-side chunks, then deletes the file and clears the
 * saved recording state. If that does not happen, it hands the meeting to UploadWorker. Either way
 * it then posts a state event and shuts the service down on the main thread.
 */
package unnamed;

import android.app.Service;
import android.content.Context;

import java.io.File;

import team.raavi.app.RecordingService;

/**
 * Upload-thread work after STOP. 0: the final upload of a recording; what it can't send is left
 * on the device for UploadWorker. 7: an empty recording, whose meeting is closed out.
 */
public final class IoTask implements Runnable {
    public final RecordingService service;
    public final File file;
    public final String uuid;
    public final MeetingApiClient client;
    public final int kind;

    public IoTask(RecordingService service, File file, String uuid) {
        this.service = service;
        this.file = file;
        this.uuid = uuid;
        this.client = service.uploader;
        this.kind = 0;
    }

    public IoTask(RecordingService service, String uuid, MeetingApiClient client, int kind) {
        this.service = service;
        this.file = null;
        this.uuid = uuid;
        this.client = client;
        this.kind = kind;
    }

    @Override
    public void run() {
        // Kind 7 has no file; it only passes the meeting and the server id to PendingMeetingTask.
        if (kind == 7) {
            new PendingMeetingTask(service, uuid, service.serverUuid, client, 3).run();
            return;
        }
        service.uploadChunk(true);
        String sid = service.serverUuid;
        boolean done = false;
        // Finalizing needs a server id and all bytes sent. A null id or a short count leaves the
        // whole recording for UploadWorker.
        if (sid != null && service.sentBytes >= file.length()) {
            try {
                client.finalizeChunks(sid);
                done = true;
            } catch (Exception e) {
                // the whole file goes again through UploadWorker
            }
        }
        if (done) {
            file.delete();
            MeetingSessions.INSTANCE.clearMeeting(service, uuid);
            service.getSharedPreferences("raavi_recording", Context.MODE_PRIVATE).edit().clear().apply();
            MediaCodecAdapterFactory.enqueueReadyWorker(service, sid, 0, 20L);
        } else {
            AppUtils.enqueueUpload(service, uuid);
        }
        // Service teardown runs on the main thread, after the upload outcome is settled.
        service.mainHandler.post(() -> {
            RecorderStatus.post(service, new RecordingStateEvent(service, uuid, 1));
            service.releaseWakeLock();
            service.stopForeground(Service.STOP_FOREGROUND_REMOVE);
            service.stopSelf();
        });
    }
}
