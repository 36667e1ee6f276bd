/*
 * Bridges the activity to the Dart side over the "team.raavi.app/recorder" channel, which is
 * created when the engine is configured. Launch intents aimed at the TrustedEntry component become
 * small maps. The starting one is kept in pendingExtras, and later ones are pushed as
 * "launchAction" from onNewIntent. Recorder state changes go out as "state", and the static
 * readyListener lets background code push "meetingUpdated". onDestroy removes both registrations.
 */
package team.raavi.app;

import android.content.ComponentName;
import android.content.Intent;
import android.os.SystemClock;

import androidx.annotation.NonNull;

import java.util.ArrayList;
import java.util.Map;
import java.util.regex.Matcher;

import unnamed.ActivityLazyInit;
import unnamed.BaseActivity;
import unnamed.CollectionHelpers;
import unnamed.ChannelDispatcher;
import unnamed.CommonUtils;
import unnamed.DartEngine;
import unnamed.KeyValue;
import unnamed.LazyValue;
import unnamed.Maps;
import unnamed.MeetingUpdateListener;
import unnamed.NotificationPoster;
import unnamed.PlatformChannel;
import unnamed.RecorderBridge;
import unnamed.RecorderStatus;
import unnamed.RegexMatch;
import unnamed.SmsRetrieverHelper;
import unnamed.StateListener;

public final class MainActivity extends BaseActivity {
    /**
     * Static and volatile so code off the UI thread, such as ReadyWorker, sees the latest value;
     * null until configureFlutterEngine runs and again after onDestroy.
     */
    public static volatile MeetingUpdateListener readyListener;
    public final LazyValue recorderHolder = new LazyValue(new ActivityLazyInit(this, 0));
    public final LazyValue smsHolder = new LazyValue(new ActivityLazyInit(this, 1));

    /**
     * Launch action found when the engine was configured, or null when the starting intent was not
     * an accepted one.
     */
    public Map<String, Object> pendingExtras;
    public PlatformChannel eventSink;
    /**
     * Kept so the exact instance added to RecorderStatus.listeners can be removed in onDestroy.
     */
    public StateListener stateListener;

    /** Joins the Dart side: the channel, the launch action, the state and the ready meetings. */
    @Override public final void configureFlutterEngine(@NonNull DartEngine engine) {
        // Parsed before the channel exists, so the starting action is stored rather than pushed.
        pendingExtras = parseLaunchIntent(getIntent());
        eventSink = new PlatformChannel(engine, "team.raavi.app/recorder");
        eventSink.setMethodCallHandler(new ChannelDispatcher(this, 0));
        stateListener = state -> eventSink.invoke("state", state.snapshot(SystemClock.elapsedRealtime()), null);
        RecorderStatus.listeners.add(stateListener);
        // The channel call is posted to the UI thread whatever thread invokes the listener.
        readyListener = uuid -> runOnUiThread(() -> eventSink.invoke("meetingUpdated", uuid, null));
    }

    /**
     * Returns null for a null intent, an intent not aimed at TrustedEntry, a missing action, or
     * any action other than OPEN_MEETING and RECORD. The meeting_uuid and title extras are copied
     * as they are and may be null.
     */
    public final Map parseLaunchIntent(Intent intent) {
        ComponentName component = intent != null ? intent.getComponent() : null;
        String className = component != null ? component.getClassName() : null;
        if (!CommonUtils.areEqual(className, "team.raavi.app.TrustedEntry")) {
            return null;
        }
        String action = intent.getAction();
        if (action != null) {
            if (action.equals("team.raavi.app.OPEN_MEETING")) {
                return Maps.mapOf(new KeyValue[]{new KeyValue("kind", "open_meeting"), new KeyValue("meeting_uuid", intent.getStringExtra("meeting_uuid"))});
            }
            if (action.equals("team.raavi.app.RECORD")) {
                // MeetingReminderReceiver puts its notification id here, so tapping Record
                // dismisses the reminder it came from; the default 0 means there is nothing to
                // cancel.
                int notificationId = intent.getIntExtra("reminder_notification", 0);
                if (notificationId != 0) {
                    new NotificationPoster(this).manager.cancel(null, notificationId);
                }
                return Maps.mapOf(new KeyValue[]{new KeyValue("kind", "record"), new KeyValue("title", intent.getStringExtra("title"))});
            }
            return null;
        }
        return null;
    }

    @Override public final void onNewIntent(@NonNull Intent intent) {
        super.onNewIntent(intent);
        // Stored so later getIntent calls see this intent, not the one that started the activity.
        setIntent(intent);
        Map args = parseLaunchIntent(intent);
        if (args != null) {
            PlatformChannel sink = this.eventSink;
            // Null until configureFlutterEngine has run, in which case the action is dropped.
            if (sink != null) {
                sink.invoke("launchAction", args, null);
            }
        }
    }

    @Override public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The SMS helper is stopped on any result for this request, including a cancelled one.
        if (requestCode == 4207) {
            SmsRetrieverHelper smsHelper = (SmsRetrieverHelper) this.smsHolder.get();
            smsHelper.stop();
            if (resultCode == RESULT_OK && data != null) {
                String extra = data.getStringExtra("com.google.android.gms.auth.api.phone.EXTRA_SMS_MESSAGE");
                if (extra != null) {
                    Matcher matcher = SmsRetrieverHelper.codePattern.nativePattern.matcher(extra);
                    // Only the first match of the helper's code pattern is used; no match leaves
                    // code null, and nothing is delivered.
                    RegexMatch match = matcher.find(0) ? new RegexMatch(matcher, extra) : null;
                    String code = null;
                    if (match != null) {
                        String found = match.matcher.group();
                        ArrayList<Character> chars = new ArrayList<>(found.length());
                        for (int i = 0; i < found.length(); i++) {
                            char c = found.charAt(i);
                            // Persian digits become ASCII digits
                            int digit = "\u06f0\u06f1\u06f2\u06f3\u06f4\u06f5\u06f6\u06f7\u06f8\u06f9".indexOf(c, 0);
                            if (digit >= 0) {
                                // For example, U+06F4 sits at index 4, and 4 + 48 = 52, the ASCII
                                // '4'; characters not in the table pass through unchanged.
                                c = (char) (digit + 48);
                            }
                            chars.add(c);
                        }
                        code = CollectionHelpers.joinToString(chars, "", null, null, null, 62);
                    }
                    if (code != null) {
                        smsHelper.callback.deliver(code);
                    }
                }
            }
        }
    }

    @Override public final void onDestroy() {
        // Cleared first so a worker finishing later finds no listener instead of reaching this
        // activity's channel.
        readyListener = null;
        ((RecorderBridge) this.recorderHolder.get()).release();
        ((SmsRetrieverHelper) this.smsHolder.get()).stop();
        StateListener listener = this.stateListener;
        if (listener != null) {
            RecorderStatus.listeners.remove(listener);
        }
        super.onDestroy();
    }
}
