package team.raavi.app;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;

import java.io.File;
import java.nio.file.Files;
import java.util.Map;

import org.junit.Test;

import unnamed.AppHelpers;
import unnamed.AppSupport;
import unnamed.AppUtils;
import unnamed.FailureResult;
import unnamed.MediaCodecAdapterFactory;
import unnamed.MeetingApiStandIn;
import unnamed.MeetingReminder;
import unnamed.OneTimeRequest;
import unnamed.RetryResult;
import unnamed.WorkResult;
import unnamed.WorkScheduler;

public class WorkersTest extends AppTest {
    @Override
    String serverData() {
        return "{\"calendar\":{\"connected\":true,\"meetings\":[{\"uuid\":\"c1\",\"title\":\"Plan\","
                + "\"starts_in_s\":600,\"ends_in_s\":900}]},"
                + "\"minutes\":{\"Weekly\":{\"decisions\":[\"a\",\"b\",\"c\"],\"tasks\":[]}}}";
    }

    /** A recording kept on the device as RecordingService leaves it: the file and its pending entry. */
    File kept(String id, byte[] audio) throws Exception {
        // commit writes synchronously, so the upload worker already sees the entry. client_ref
        // equals the id.
        app.getSharedPreferences("raavi_pending_meetings", 0).edit()
                .putString(id, "{\"client_ref\":\"" + id + "\",\"title\":\"Weekly\"}").commit();
        File file = AppSupport.recordingFile(app, id);
        Files.write(file.toPath(), audio);
        // Queues the work named "upload-" plus the id.
        AppUtils.enqueueUpload(app, id);
        return file;
    }

    /** The server uuid whose ready poll is queued. */
    String polled() {
        for (String name : WorkScheduler.getInstance(app).work.keySet()) {
            // The worker's name is "ready-" plus the server uuid, and substring(6) cuts off that
            // six-character prefix. Returns null when no poll is queued.
            if (name.startsWith("ready-")) {
                return name.substring(6);
            }
        }
        return null;
    }

    Notification shown(String sid) {
        // The notification id is the hash of the server uuid.
        return shadowOf(app.getSystemService(NotificationManager.class)).getNotification(sid.hashCode());
    }

    static CharSequence text(Notification notification, String key) {
        return notification.extras.getCharSequence(key);
    }

    @Test
    public void keptRecordingUploadsThenReadyPollNotifies() throws Exception {
        signIn();
        MainActivity activity = launch();
        byte[] audio = {1, 2, 3, 4, 5};
        File file = kept("r1", audio);
        assertTrue(runWork("upload-r1") instanceof WorkResult);
        String sid = polled();
        // The server must hold the exact bytes that were kept on the device.
        assertArrayEquals(audio, api.meeting(sid).audio());
        assertFalse(file.exists());
        assertNull(app.getSharedPreferences("raavi_pending_meetings", 0).getString("r1", null));

        assertTrue(runWork("ready-" + sid) instanceof WorkResult);
        Notification ready = shown(sid);
        assertEquals(app.getString(R.string.notif_ready_title), text(ready, Notification.EXTRA_TITLE));
        // The text joins the meeting title with the number of decisions, three from the server
        // data.
        assertEquals("Weekly، ۳ تصمیم", text(ready, Notification.EXTRA_TEXT).toString());
        // Tapping the notification must open this meeting.
        assertEquals(Map.of("kind", "open_meeting", "meeting_uuid", sid),
                activity.parseLaunchIntent(shadowOf(ready.contentIntent).getSavedIntent()));
        // The last message sent to Flutter reports the updated meeting.
        Object[] last = activity.flutterEngine.received.get(activity.flutterEngine.received.size() - 1);
        assertEquals("meetingUpdated", last[1]);
        assertEquals(sid, last[2]);
    }

    @Test
    public void calendarRefreshStoresTheServersCalendar() {
        signIn();
        MainActivity activity = launch();
        // refreshReminders queues the "calendar-refresh-now" work that runs next.
        call(activity, "refreshReminders");
        assertTrue(runWork("calendar-refresh-now") instanceof WorkResult);
        MeetingReminder reminder = AppHelpers.loadReminders(app).get(0);
        assertEquals("c1", reminder.uuid);
        assertEquals("Plan", reminder.title);
        Map<?, ?> state = (Map<?, ?>) call(activity, "remindersState").value;
        assertEquals(true, state.get("connected"));
        assertEquals(true, state.get("known"));
    }

    @Test
    public void readyPollRepollsWhilePreparingUpTo90AndNotifiesFailure() throws Exception {
        // No credentials
        assertTrue(runReady("x", 0) instanceof FailureResult);
        signIn();
        // A meeting created with no audio stays unready, so each poll finds it still preparing.
        String sid = MediaCodecAdapterFactory.loadCredentials(app).createMeeting("p", "Weekly", null);
        runReady(sid, 5);
        OneTimeRequest next = WorkScheduler.getInstance(app).work.get("ready-" + sid);
        // The poll at attempt 5 queues the next one at attempt 6.
        assertEquals(6, next.input.values.get("attempt"));
        runReady(sid, 90);
        // At attempt 90 the poll stops: nothing is queued and nothing is shown.
        assertNull(WorkScheduler.getInstance(app).work.get("ready-" + sid));
        assertNull(shown(sid));

        // An empty recording produces a failed meeting, so the poll shows the failure title and
        // the meeting's title as text.
        kept("e1", new byte[0]);
        runWork("upload-e1");
        String failed = polled();
        runWork("ready-" + failed);
        assertEquals(app.getString(R.string.notif_failed_title), text(shown(failed), Notification.EXTRA_TITLE));
        assertEquals("Weekly", text(shown(failed), Notification.EXTRA_TEXT).toString());
    }

    Object runReady(String sid, int attempt) {
        MediaCodecAdapterFactory.enqueueReadyWorker(app, sid, attempt, 30L);
        return runWork("ready-" + sid);
    }

    @Test
    public void uploadFailsWithoutCredentialsRetriesServerDownDropsOnClientError() throws Exception {
        // The first run has no credentials: the upload fails and the file is kept.
        File file = kept("u1", new byte[] {9});
        // no pending entry: the uuid is taken as the server's
        app.getSharedPreferences("raavi_pending_meetings", 0).edit().clear().commit();
        assertTrue(runWork("upload-u1") instanceof FailureResult);
        assertTrue(file.exists());

        signIn();
        api.stop();
        AppUtils.enqueueUpload(app, "u1");
        // With the server down, the upload asks to retry and keeps the file.
        assertTrue(runWork("upload-u1") instanceof RetryResult);
        assertTrue(file.exists());

        // Port 0 picks a free port, and signing in again points the client at the new server.
        api = MeetingApiStandIn.start(0, TOKEN, null);
        signIn();
        // the server has no such meeting: 404
        AppUtils.enqueueUpload(app, "u1");
        // The new server has no meeting "u1" and answers 404. That client error ends the work as
        // done: the file is dropped and no poll is queued.
        assertTrue(runWork("upload-u1") instanceof WorkResult);
        assertFalse(file.exists());
        assertNull(polled());
    }
}
