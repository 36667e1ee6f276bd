/*
 * WorkManager worker that uploads a meeting's whole recorded file, named by the meeting_uuid
 * input. It resolves the server id, finalizes the chunk upload while ignoring errors, then uploads
 * the audio; on success it deletes the file, clears the meeting and saved state, cancels the
 * meeting's notification and enqueues a follow-up worker with the server id. A missing uuid or
 * credentials fail; a missing file succeeds; retryable HTTP errors and other lookup failures
 * retry.
 */
package team.raavi.app;

import android.content.Context;

import androidx.work.CoroutineWorker;
import androidx.work.WorkerParameters;

import java.io.File;
import java.io.IOException;

import kotlin.coroutines.Continuation;

import unnamed.AppSupport;
import unnamed.FailureResult;
import unnamed.HttpException;
import unnamed.MediaCodecAdapterFactory;
import unnamed.MeetingApiClient;
import unnamed.MeetingSessions;
import unnamed.NotificationPoster;
import unnamed.RetryResult;
import unnamed.UploadStatusEvent;
import unnamed.WorkResult;

public final class UploadWorker extends CoroutineWorker {
    public UploadWorker(Context ctx, WorkerParameters params) {
        super(ctx, params);
    }

    @Override
    public Object doWork(Continuation continuation) throws IOException {
        MeetingSessions sessions = MeetingSessions.INSTANCE;
        Context context = getApplicationContext();
        String uuid = getInputData().getString("meeting_uuid");
        if (uuid == null) return new FailureResult();
        File file = AppSupport.recordingFile(context, uuid);
        if (!file.exists()) return WorkResult.success();
        MeetingApiClient c = MediaCodecAdapterFactory.loadCredentials(context);
        if (c == null) return new FailureResult();

        String sid;
        try {
            sid = sessions.fetchServerUuid(context, c, uuid);
        } catch (HttpException e) {
            // A non-retryable error ends as success, so WorkManager stops retrying while the file
            // stays on disk.
            return e.isRetryable() ? new RetryResult() : WorkResult.success();
        } catch (Exception e) {
            return new RetryResult();
        }

        try {
            // Any failure here is ignored; the full upload below runs either way.
            c.finalizeChunks(sid);
        } catch (Throwable ignored) {
        }
        try {
            c.uploadAudio(sid, file, new UploadStatusEvent(5));
            file.delete();
            sessions.clearMeeting(context, uuid);
            context.getSharedPreferences("raavi_recording", Context.MODE_PRIVATE).edit().clear().apply();
            NotificationPoster notifications = new NotificationPoster(context);
            // The id lies in 1000 to 66535: a hash of 0x12345 masks to 0x2345, 9029, giving 10029.
            notifications.manager.cancel(null, (uuid.hashCode() & 0xffff) + 1000);
            MediaCodecAdapterFactory.enqueueReadyWorker(context, sid, 0, 20L);
            return WorkResult.success();
        } catch (HttpException e) {
            if (e.isRetryable()) {
                return new RetryResult();
            }
            // Client errors drop the file and meeting; other non-retryable errors succeed but keep
            // the file.
            if (e.isClientError()) {
                file.delete();
                sessions.clearMeeting(context, uuid);
                return WorkResult.success();
            }
            return WorkResult.success();
        }
    }
}
