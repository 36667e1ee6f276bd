/*
 * Robolectric tests of RecordingService driven through the recorder channel. start and stop calls
 * queue service intents; runService delivers them and drains the upload and main loopers. tick
 * advances ten seconds so that the upload tick runs, and append grows the recorder's output file
 * so there are bytes to send. Tests then check the API server's meeting, the pending-meeting
 * preferences, the service's fields and the states sent to Dart.
 */
package team.raavi.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.SharedPreferences;
import android.media.MediaRecorder;
import android.os.Looper;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowMediaRecorder;

import unnamed.MediaCodecAdapterFactory;
import unnamed.MeetingApiClient;
import unnamed.MeetingApiStandIn.MeetingView;
import unnamed.WorkScheduler;

public class RecordingTest extends AppTest {
    RecordingService service;

    @Test
    public void recordsUploadsAndStops() throws Exception {
        MainActivity activity = launch();
        // With pending true the service keeps a pending-meetings entry, from which the server uuid
        // is read after the first tick.
        call(activity, "start", "meeting_uuid", "m1", "api_base", api.baseUrl(), "token", TOKEN,
                "pending", true, "title", "Standup");
        runService();
        append(8000);
        tick();
        // The entry is JSON; its server_uuid names the meeting on the server.
        String sid = pending().getString("m1", "");
        sid = new JSONObject(sid).getString("server_uuid");
        assertEquals(1, api.meeting(sid).chunkCount());
        // After one ten-second tick, the first chunk is expected to end at 10000 ms.
        assertEquals(10000, service.lastEndMs);
        append(4000);
        // stop uploads the remaining 4000 bytes as a second chunk, so the server holds 8000 + 4000
        // = 12000 bytes.
        call(activity, "stop");
        runService();
        MeetingView meeting = api.meeting(sid);
        assertEquals("Standup", meeting.title());
        assertEquals(2, meeting.chunkCount());
        assertEquals(12000, meeting.audio().length);
        // A ready work item keyed by the server uuid must be queued, and the file and pending
        // entry must be gone.
        assertTrue(WorkScheduler.getInstance(app).work.containsKey("ready-" + sid));
        assertFalse(service.outputFile.exists());
        assertFalse(pending().contains("m1"));
        assertTrue(shadowOf(service).isStoppedBySelf());
        // The distinct phases sent to Dart, in order, must be recording, uploading and idle.
        List<Object> phases = activity.flutterEngine.received.stream().filter(sent -> sent[1].equals("state"))
                .map(sent -> ((Map<?, ?>) sent[2]).get("phase")).distinct().collect(Collectors.toList());
        assertEquals(List.of("recording", "uploading", "idle"), phases);
    }

    @Test
    public void failedUploadsGoOfflineAndResendTheSameChunk() throws Exception {
        MainActivity activity = launch();
        MeetingApiClient good = new MeetingApiClient(api.baseUrl(), TOKEN, 0);
        // This client points at an address the test uses as unreachable; swapping it with good on
        // the live service switches failure on and off.
        MeetingApiClient dead = new MeetingApiClient("http://127.0.0.1:1", TOKEN, 0);
        call(activity, "start", "meeting_uuid", "m2", "api_base", dead.baseUrl, "token", TOKEN, "pending", true);
        runService();
        append(5000);
        // The create fails
        tick();
        assertEquals(true, offline(activity));
        // After the swap the next tick creates the meeting and clears offline.
        service.uploader = good;
        tick();
        assertEquals(false, offline(activity));
        String sid = service.serverUuid;
        service.uploader = dead;
        append(3000);
        // Chunk 1 fails
        tick();
        assertEquals(true, offline(activity));
        // nextSeq stays 1, so the failed chunk is resent with the same sequence number. After
        // recovery the server holds 2 chunks of 5000 + 3000 = 8000 bytes.
        assertEquals(1, service.nextSeq);
        service.uploader = good;
        tick();
        assertEquals(false, offline(activity));
        assertEquals(2, api.meeting(sid).chunkCount());
        assertEquals(8000, api.meeting(sid).chunkBytes());
    }

    @Test
    public void emptyRecordingIsDiscarded() throws Exception {
        // The meeting exists on the server and the output file is empty; stopping must discard the
        // meeting, delete the file and end the service.
        String sid = new MeetingApiClient(api.baseUrl(), TOKEN, 0).createMeeting("ref", null, null);
        MainActivity activity = launch();
        call(activity, "start", "meeting_uuid", sid, "api_base", api.baseUrl(), "token", TOKEN);
        runService();
        File file = service.outputFile;
        assertTrue(file.createNewFile());
        tick();
        call(activity, "stop");
        runService();
        assertTrue(api.meeting(sid).discarded());
        assertFalse(file.exists());
        assertTrue(shadowOf(service).isStoppedBySelf());
        assertFalse(RecordingService.recording);
    }

    @Test
    public void serviceStoppedWhileRecordingReleasesTheRecorder() {
        MainActivity activity = launch();
        call(activity, "start", "meeting_uuid", "m4", "api_base", api.baseUrl(), "token", TOKEN);
        runService();
        MediaRecorder recorder = service.recorder;
        // Android destroys the service, as after a second START whose foreground start failed
        service.onDestroy();
        // onDestroy must release the recorder, clear the flag and report idle to Dart.
        assertEquals(ShadowMediaRecorder.STATE_RELEASED, shadowOf(recorder).getState());
        assertFalse(RecordingService.recording);
        assertEquals("idle", ((Map<?, ?>) call(activity, "state").value).get("phase"));
        // With no live service left, the later stop builds a fresh one, which must stop itself.
        service = null;
        call(activity, "stop");
        runService();
        assertTrue(shadowOf(service).isStoppedBySelf());
    }

    @Test
    public void startWithoutCredentialsClosesTheMeetingOut() {
        // A START without saved credentials or api_base and token extras must end the service and
        // drop the meeting's pending entry.
        app.startService(new Intent(app, RecordingService.class).setAction("team.raavi.app.START")
                .putExtra("meeting_uuid", "m3").putExtra("pending", true));
        runService();
        assertTrue(shadowOf(service).isStoppedBySelf());
        assertFalse(RecordingService.recording);
        assertFalse(pending().contains("m3"));
    }

    @Test
    public void waitingUploadsListsKeptRecordingsOfThisAccount() throws Exception {
        signIn();
        // Two pending entries with different owners are stored, and empty k1.aac and o1.aac files
        // sit beside the output file. Only the signed-in owner's entry is listed, with its id,
        // server uuid and title.
        pending().edit().putString("k1", "{\"client_ref\":\"k1\",\"title\":\"Kept\",\"owner\":\"sara\",\"server_uuid\":\"s1\"}")
                .putString("o1", "{\"client_ref\":\"o1\",\"owner\":\"ali\"}").commit();
        MainActivity activity = launch();
        call(activity, "start", "meeting_uuid", "r1", "api_base", api.baseUrl(), "token", TOKEN);
        runService();
        append(100);
        for (String id : new String[] {"k1", "o1"}) {
            new FileOutputStream(new File(service.outputFile.getParentFile(), id + ".aac")).close();
        }
        List<?> list = (List<?>) call(activity, "waitingUploads").value;
        assertEquals(1, list.size());
        Map<?, ?> kept = (Map<?, ?>) list.get(0);
        assertEquals("k1", kept.get("id"));
        assertEquals("s1", kept.get("meeting_uuid"));
        assertEquals("Kept", kept.get("title"));
    }

    @Test
    public void credentialsAreReadFromTheSealedToken() {
        signIn();
        SharedPreferences creds = app.getSharedPreferences("raavi_credentials", 0);
        // The token must be stored only sealed: there is no plain token key, and the sealed value
        // does not contain the token text.
        assertFalse(creds.contains("token"));
        assertFalse(creds.getString("token_sealed", "").contains(TOKEN));
        MeetingApiClient client = MediaCodecAdapterFactory.loadCredentials(app);
        assertEquals(api.baseUrl(), client.baseUrl);
        assertEquals(TOKEN, client.authToken);
        // A plain token under the token key is still read and is then removed. Later loads still
        // return it even though the plain key is gone.
        creds.edit().remove("token_sealed").putString("token", "plain").commit();
        assertEquals("plain", MediaCodecAdapterFactory.loadCredentials(app).authToken);
        assertFalse(creds.contains("token"));
        assertEquals("plain", MediaCodecAdapterFactory.loadCredentials(app).authToken);
    }

    Object offline(MainActivity activity) {
        return ((Map<?, ?>) call(activity, "state").value).get("offline");
    }

    SharedPreferences pending() {
        return app.getSharedPreferences("raavi_pending_meetings", 0);
    }

    /**
     * Appends the given number of zero bytes to the end of the output file.
     */
    void append(int bytes) throws Exception {
        try (FileOutputStream out = new FileOutputStream(service.outputFile, true)) {
            out.write(new byte[bytes]);
        }
    }

    /** Android starts what was asked for; the upload thread and the main thread run. */
    void runService() {
        // Delivers every queued service start, building the service from the first intent only if
        // none exists. It then drains the upload thread's looper before the main looper.
        for (Intent started; (started = shadowOf(app).getNextStartedService()) != null; ) {
            if (service == null) {
                service = Robolectric.buildService(RecordingService.class, started).create().get();
            }
            service.onStartCommand(started, 0, 1);
        }
        shadowOf(service.uploadThread.getLooper()).idle();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Ten seconds pass: the upload tick runs. */
    void tick() {
        // Advancing the clock by ten seconds makes the upload tick's 10000 ms post due; runService
        // then runs it on the upload looper.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        runService();
    }
}
