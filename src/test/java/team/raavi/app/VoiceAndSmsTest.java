/*
 * Tests the voice question recorder and the SMS code listener. voiceStart puts a RecorderBridge in
 * the activity's holder, which records to a file in the cache directory; speak appends bytes to
 * that file as the microphone would. voiceStop returns the path only when enough audio was
 * written. Cancelling or destroying the activity deletes the file and releases the recorder.
 * listenForSmsCode registers a receiver for the retriever broadcast, and the consent intent is
 * started for a result. A code parsed from the returned message is sent to the Flutter engine as
 * "smsCode".
 */
package team.raavi.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.media.MediaRecorder;
import android.os.Looper;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowMediaRecorder;

import unnamed.RecorderBridge;
import unnamed.SmsRetrieverApiClient;

public class VoiceAndSmsTest extends AppTest {
    /**
     * The common prefix for the retriever's action, extra and permission names.
     */
    static final String PHONE_API = "com.google.android.gms.auth.api.phone.";
    /**
     * The retriever broadcast carries this same instance, and the activity must start exactly this
     * object.
     */
    final Intent consent = new Intent(PHONE_API + "ACTION_USER_CONSENT");

    @After
    public void resetRetriever() {
        // These are static fields, so a failure injected in one test would carry over to the next
        // one unless reset.
        SmsRetrieverApiClient.failure = null;
        SmsRetrieverApiClient.listening = false;
    }

    /** Appends that many bytes as the microphone would. */
    static File speak(MainActivity activity, int bytes) throws Exception {
        // Must be called after voiceStart, because it reads the file from the bridge in the
        // holder. Opening in append mode adds to whatever is already there.
        File file = ((RecorderBridge) activity.recorderHolder.get()).output;
        try (FileOutputStream out = new FileOutputStream(file, true)) {
            out.write(new byte[bytes]);
        }
        return file;
    }

    boolean smsReceiver() {
        // True while a receiver is registered for the retrieved action, meaning the app is still
        // listening.
        return shadowOf(app).hasReceiverForIntent(new Intent(PHONE_API + "SMS_RETRIEVED"));
    }

    void broadcast() {
        // No SEND permission is granted here, so this alone is a broadcast from an unprivileged
        // sender.
        app.sendBroadcast(new Intent(PHONE_API + "SMS_RETRIEVED").putExtra(PHONE_API + "EXTRA_CONSENT_INTENT", consent));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The retriever's broadcast from a sender holding SEND, then the consent; the codes Dart got. */
    List<Object> smsArrives(MainActivity activity, int result, String message) {
        // Granting SEND makes the broadcast count as coming from the retriever, so the consent
        // screen is started.
        shadowOf(app).grantPermissions(PHONE_API + "permission.SEND");
        broadcast();
        IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(4207, started.requestCode);
        assertSame(consent, started.intent);
        // Returns the user's answer to the consent screen with the SMS text. Each entry in
        // received appears to hold the method name at index 1 and its argument at index 2.
        shadowOf(activity).receiveResult(consent, result, new Intent().putExtra(PHONE_API + "EXTRA_SMS_MESSAGE", message));
        List<Object> codes = new ArrayList<>();
        for (Object[] sent : activity.flutterEngine.received) {
            if (sent[1].equals("smsCode")) {
                codes.add(sent[2]);
            }
        }
        return codes;
    }

    @Test
    public void voiceQuestionIsKept() throws Exception {
        MainActivity activity = launch();
        // voiceStart returns true once recording has begun.
        assertEquals(true, call(activity, "voiceStart").value);
        RecorderBridge bridge = (RecorderBridge) activity.recorderHolder.get();
        assertEquals(activity.getCacheDir(), bridge.output.getParentFile());
        ShadowMediaRecorder recorder = shadowOf(bridge.recorder);
        assertEquals(ShadowMediaRecorder.STATE_RECORDING, recorder.getState());
        assertEquals(bridge.output.getAbsolutePath(), recorder.getOutputPath());
        // The recorder must be set to mono, a 16000 Hz sample rate, a 32000 bit rate and a 60000
        // ms maximum duration.
        assertEquals(1, recorder.getAudioChannels());
        assertEquals(16000, recorder.getAudioSamplingRate());
        assertEquals(32000, recorder.getAudioEncodingBitRate());
        assertEquals(60000, recorder.getMaxDuration());
        // 1000 bytes is enough for voiceStop to keep the file and return its path.
        File file = speak(activity, 1000);
        assertEquals(file.getAbsolutePath(), call(activity, "voiceStop").value);
        assertTrue(file.exists());
    }

    @Test
    public void voiceRefusedShortStoppedCancelledReleased() throws Exception {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = controller.get();
        RecordingService.recording = true;
        // While a recording runs, voiceStart refuses, and the empty cache directory shows no file
        // was created.
        assertEquals(false, call(activity, "voiceStart").value);
        assertEquals(0, activity.getCacheDir().list().length);
        RecordingService.recording = false;

        call(activity, "voiceStart");
        // 999 bytes is too short. voiceStop returns null and deletes the file, so the limit lies
        // between 999 and 1000.
        File file = speak(activity, 999);
        assertNull(call(activity, "voiceStop").value);
        assertFalse(file.exists());
        // With nothing recording, a second stop also returns null.
        assertNull(call(activity, "voiceStop").value);

        call(activity, "voiceStart");
        file = speak(activity, 2000);
        // Cancelling deletes even a long enough recording.
        assertNull(call(activity, "voiceCancel").value);
        assertFalse(file.exists());

        call(activity, "voiceStart");
        file = speak(activity, 2000);
        MediaRecorder recorder = ((RecorderBridge) activity.recorderHolder.get()).recorder;
        call(activity, "listenForSmsCode");
        // Destroying the activity must delete the file, release the recorder and unregister the
        // SMS receiver.
        controller.destroy();
        assertFalse(file.exists());
        assertEquals(ShadowMediaRecorder.STATE_RELEASED, shadowOf(recorder).getState());
        assertFalse(smsReceiver());
    }

    @Test
    public void smsCodeIsDelivered() {
        MainActivity activity = launch();
        assertEquals(true, call(activity, "listenForSmsCode").value);
        assertTrue(smsReceiver());
        // The message's digits are Persian, and the code must come back as the ASCII "123456".
        assertEquals(List.of("123456"), smsArrives(activity, Activity.RESULT_OK, "کد ورود: ۱۲۳۴۵۶"));
    }

    @Test
    public void smsFailingNoCodeCancelledStopped() {
        MainActivity activity = launch();
        // When the retriever client throws, listenForSmsCode returns false and registers no
        // receiver.
        SmsRetrieverApiClient.failure = new RuntimeException();
        assertEquals(false, call(activity, "listenForSmsCode").value);
        assertFalse(smsReceiver());
        SmsRetrieverApiClient.failure = null;

        call(activity, "listenForSmsCode");
        broadcast();
        // Without SEND granted, the broadcast starts no consent screen.
        assertNull(shadowOf(activity).getNextStartedActivityForResult());
        // A three-digit number yields no code.
        assertEquals(List.of(), smsArrives(activity, Activity.RESULT_OK, "کد ورود: ۱۲۳"));
        call(activity, "listenForSmsCode");
        // A cancelled consent sends no code, even for a valid message, and leaves no receiver
        // afterwards.
        assertEquals(List.of(), smsArrives(activity, Activity.RESULT_CANCELED, "کد ورود: ۱۲۳۴۵۶"));
        assertFalse(smsReceiver());

        call(activity, "listenForSmsCode");
        // stopSmsCode returns null and unregisters the receiver.
        assertNull(call(activity, "stopSmsCode").value);
        assertFalse(smsReceiver());
    }
}
