package team.raavi.app;

import android.app.Application;

import java.util.LinkedHashMap;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import unnamed.DartEngine;
import unnamed.KeystoreStandIn;
import unnamed.MediaCodecAdapterFactory;
import unnamed.MeetingApiStandIn;
import unnamed.OneTimeRequest;
import unnamed.RecorderPhase;
import unnamed.RecorderStatus;
import unnamed.WorkScheduler;

/** What the app's tests share: the device's keystore, a fresh app state, the API stand-in. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    static final String TOKEN = "secret";
    final Application app = RuntimeEnvironment.getApplication();
    MeetingApiStandIn api;

    @Before
    public void freshDevice() throws Exception {
        KeystoreStandIn.install();
        RecordingService.recording = false;
        MainActivity.readyListener = null;
        RecorderStatus.listeners.clear();
        RecorderStatus state = RecorderStatus.current;
        state.phase = RecorderPhase.IDLE;
        state.currentId = null;
        state.serverUuid = null;
        state.offline = false;
        api = MeetingApiStandIn.start(0, TOKEN, serverData());
    }

    /** The stand-in's data file: calendar and minutes. */
    String serverData() {
        return null;
    }

    @After
    public void stopServer() {
        api.stop();
    }

    void signIn() {
        MediaCodecAdapterFactory.saveCredentials(app, api.baseUrl(), TOKEN, "sara");
    }

    MainActivity launch() {
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /** A channel call from the Dart side with arguments as key, value, ...; returns the reply. */
    static DartEngine.Reply call(MainActivity activity, String method, Object... keyValues) {
        Map<String, Object> args = new LinkedHashMap<>();
        for (int i = 0; i < keyValues.length; i += 2) args.put((String) keyValues[i], keyValues[i + 1]);
        return activity.flutterEngine.call("team.raavi.app/recorder", method, args);
    }

    /** Runs the queued unique work of that name now, as WorkManager would when it is due. */
    Object runWork(String name) {
        WorkScheduler work = WorkScheduler.getInstance(app);
        OneTimeRequest request = work.work.get(name);
        work.cancelUniqueWork(name);
        return work.run(request);
    }
}
