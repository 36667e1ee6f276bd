package team.raavi.app;

import static org.junit.Assert.*;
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
    static final String P = "com.google.android.gms.auth.api.phone.";
    final Intent consent = new Intent(P + "ACTION_USER_CONSENT");

    @After
    public void resetRetriever() {
        SmsRetrieverApiClient.failure = null;
        SmsRetrieverApiClient.listening = false;
    }

    /** Appends n bytes as the microphone would. */
    static File speak(MainActivity a, int n) throws Exception {
        File f = ((RecorderBridge) a.recorderHolder.get()).output;
        try (FileOutputStream out = new FileOutputStream(f, true)) {
            out.write(new byte[n]);
        }
        return f;
    }

    boolean smsReceiver() {
        return shadowOf(app).hasReceiverForIntent(new Intent(P + "SMS_RETRIEVED"));
    }

    void broadcast() {
        app.sendBroadcast(new Intent(P + "SMS_RETRIEVED").putExtra(P + "EXTRA_CONSENT_INTENT", consent));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The retriever's broadcast from a sender holding SEND, then the consent; the codes Dart got. */
    List<Object> smsArrives(MainActivity a, int result, String message) {
        shadowOf(app).grantPermissions(P + "permission.SEND");
        broadcast();
        IntentForResult started = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(4207, started.requestCode);
        assertSame(consent, started.intent);
        shadowOf(a).receiveResult(consent, result, new Intent().putExtra(P + "EXTRA_SMS_MESSAGE", message));
        List<Object> codes = new ArrayList<>();
        for (Object[] c : a.flutterEngine.received) if (c[1].equals("smsCode")) codes.add(c[2]);
        return codes;
    }

    @Test
    public void voiceQuestionIsKept() throws Exception {
        MainActivity a = launch();
        assertEquals(true, call(a, "voiceStart").value);
        RecorderBridge b = (RecorderBridge) a.recorderHolder.get();
        assertEquals(a.getCacheDir(), b.output.getParentFile());
        ShadowMediaRecorder r = shadowOf(b.recorder);
        assertEquals(ShadowMediaRecorder.STATE_RECORDING, r.getState());
        assertEquals(b.output.getAbsolutePath(), r.getOutputPath());
        assertEquals(1, r.getAudioChannels());
        assertEquals(16000, r.getAudioSamplingRate());
        assertEquals(32000, r.getAudioEncodingBitRate());
        assertEquals(60000, r.getMaxDuration());
        File f = speak(a, 1000);
        assertEquals(f.getAbsolutePath(), call(a, "voiceStop").value);
        assertTrue(f.exists());
    }

    @Test
    public void voiceRefusedShortStoppedCancelledReleased() throws Exception {
        ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity a = c.get();
        RecordingService.recording = true;
        assertEquals(false, call(a, "voiceStart").value);
        assertEquals(0, a.getCacheDir().list().length);
        RecordingService.recording = false;

        call(a, "voiceStart");
        File f = speak(a, 999);
        assertNull(call(a, "voiceStop").value);
        assertFalse(f.exists());
        assertNull(call(a, "voiceStop").value);

        call(a, "voiceStart");
        f = speak(a, 2000);
        assertNull(call(a, "voiceCancel").value);
        assertFalse(f.exists());

        call(a, "voiceStart");
        f = speak(a, 2000);
        MediaRecorder m = ((RecorderBridge) a.recorderHolder.get()).recorder;
        call(a, "listenForSmsCode");
        c.destroy();
        assertFalse(f.exists());
        assertEquals(ShadowMediaRecorder.STATE_RELEASED, shadowOf(m).getState());
        assertFalse(smsReceiver());
    }

    @Test
    public void smsCodeIsDelivered() {
        MainActivity a = launch();
        assertEquals(true, call(a, "listenForSmsCode").value);
        assertTrue(SmsRetrieverApiClient.listening);
        assertTrue(smsReceiver());
        assertEquals(List.of("123456"), smsArrives(a, Activity.RESULT_OK, "کد ورود: ۱۲۳۴۵۶"));
    }

    @Test
    public void smsFailingNoCodeCancelledStopped() {
        MainActivity a = launch();
        SmsRetrieverApiClient.failure = new RuntimeException();
        assertEquals(false, call(a, "listenForSmsCode").value);
        assertFalse(smsReceiver());
        SmsRetrieverApiClient.failure = null;

        call(a, "listenForSmsCode");
        broadcast();
        assertNull(shadowOf(a).getNextStartedActivityForResult());
        assertEquals(List.of(), smsArrives(a, Activity.RESULT_OK, "کد ورود: ۱۲۳"));
        call(a, "listenForSmsCode");
        assertEquals(List.of(), smsArrives(a, Activity.RESULT_CANCELED, "کد ورود: ۱۲۳۴۵۶"));
        assertFalse(smsReceiver());

        call(a, "listenForSmsCode");
        assertNull(call(a, "stopSmsCode").value);
        assertFalse(smsReceiver());
    }
}
