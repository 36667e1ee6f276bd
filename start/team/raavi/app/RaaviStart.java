/*
 * Launches MainActivity, or a trusted-entry intent from the action and extras system properties,
 * then carries out each line of the calls file and settles after it. settle repeats for at most
 * ten rounds: it idles loopers, delivers started activities and services, fires due alarms, runs
 * due work and prints new Dart calls, and it stops at the first round with nothing new. Across
 * lines it keeps the controller, the one live RecordingService and its start count, the
 * printed-call count and every notification text seen.
 */
package team.raavi.app;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.service.notification.StatusBarNotification;
import android.service.quicksettings.TileService;
import android.widget.RemoteViews;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.util.ReflectionHelpers;

import unnamed.AppHelpers;
import unnamed.DartEngine;
import unnamed.KeystoreStandIn;
import unnamed.RecorderBridge;
import unnamed.WidgetViews;
import unnamed.WorkScheduler;

/**
 * The start: runs the app as a device would, under Robolectric, and plays its Dart side from a
 * calls file (README). Its lines:
 *   METHOD [JSON arguments]     a channel call from the Dart side; the reply is printed
 *   wait SECONDS                time passes: the microphone writes, handlers, alarms and due work run
 *   intent ACTION [JSON extras] a launch action to the TrustedEntry while the app runs
 *   tile | widget | tap         a tap on the quick settings tile, the widget, the last notification
 *   sms MESSAGE                 the SMS retriever's broadcast, and the user's consent to read it
 * Calls the app makes to the Dart side are printed as "<< method arguments", and at the end every
 * notification posted.
 */
@RunWith(RobolectricTestRunner.class)
public class RaaviStart {
    /**
     * With no handler under this name, DartEngine.call catches the NullPointerException and the
     * line prints as an error.
     */
    static final String CHANNEL = "team.raavi.app/recorder";

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * A fixed seed, so the same calls file writes the same audio bytes on each run.
     */
    private final Random microphone = new Random(7);
    private ActivityController<MainActivity> controller;
    /**
     * Made on the first RecordingService start and dropped once it stops itself; starts in between
     * reach this same instance.
     */
    private RecordingService service;
    private int startId;
    private int printed;
    /** Every notification posted, in order, whether or not it is still shown. */
    private final LinkedHashSet<String> posted = new LinkedHashSet<>();

    @Test
    public void start() throws Exception {
        // Installed before the activity is set up, so Keystore lookups from its creation on find
        // the provider; install skips a second registration.
        KeystoreStandIn.install();
        Intent launch = new Intent(app, MainActivity.class);
        String action = System.getProperty("action");
        if (action != null) {
            launch = trustedIntent(action, System.getProperty("extras"));
        }
        controller = Robolectric.buildActivity(MainActivity.class, launch).setup();
        settle();
        for (String line : Files.readAllLines(Paths.get(System.getProperty("calls")))) {
            line = line.trim();
            if (line.isEmpty() || line.startsWith("#")) continue;
            System.out.println("> " + line);
            // Split at the first space only, so JSON arguments keep their spaces: "wait 3" gives
            // ["wait", "3"].
            String[] parts = line.split(" ", 2);
            String rest = parts.length > 1 ? parts[1] : null;
            switch (parts[0]) {
                case "wait":
                    // Both clocks move: the device's (handlers, work) and the wall clock (reminders)
                    for (int i = 0; i < Integer.parseInt(rest); i++) {
                        // The target wall time is taken before this second's work; the sleep below
                        // makes each simulated second last at least one real second, or sleeps 0
                        // when the work took longer.
                        long second = System.currentTimeMillis() + 1000;
                        record();
                        // Moves the main looper's clock, SystemClock, one second ahead and runs
                        // what falls due on it.
                        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
                        settle();
                        Thread.sleep(Math.max(0, second - System.currentTimeMillis()));
                    }
                    break;
                case "intent":
                    String[] intent = rest.split(" ", 2);
                    controller.newIntent(trustedIntent(intent[0], intent.length > 1 ? intent[1] : null));
                    break;
                case "tile":
                    tapTile();
                    break;
                case "widget":
                    RemoteViews views = WidgetViews.build(app);
                    // The click sends the button's pending intent; what that starts is carried out
                    // by settle after the switch.
                    views.apply(app, null).findViewById(R.id.widget_button).performClick();
                    break;
                case "tap":
                    StatusBarNotification[] shown = app.getSystemService(NotificationManager.class).getActiveNotifications();
                    // With nothing shown, shown.length - 1 is -1 and the run ends with an
                    // exception.
                    shown[shown.length - 1].getNotification().contentIntent.send();
                    break;
                case "sms":
                    smsArrives(rest);
                    break;
                default:
                    // Only a JSON object parses as arguments; it becomes Maps and Lists, and a
                    // bare method name sends null.
                    Object args = rest == null ? null : toJava(new JSONObject(rest));
                    DartEngine.Reply reply = controller.get().flutterEngine.call(CHANNEL, parts[0], args);
                    // A handler that threw prints its exception; one that called notImplemented
                    // prints that word; otherwise the value prints as JSON, "null" when none was
                    // given.
                    if (reply.error != null) {
                        System.out.println("< error " + reply.error.getClass().getSimpleName() + ": " + reply.error.getMessage());
                    } else {
                        System.out.println("< " + (reply.implemented ? JSONObject.wrap(reply.value) : "notImplemented"));
                    }
            }
            settle();
        }
        // In first-seen order; a notification whose title or text changed appears again as a
        // separate line.
        for (String notification : posted) {
            System.out.println(notification);
        }
        controller.pause().stop().destroy();
    }

    private Intent trustedIntent(String action, String extras) throws Exception {
        Intent intent = AppHelpers.trustedEntryIntent(app).setAction(action);
        if (extras != null) {
            JSONObject json = new JSONObject(extras);
            for (Iterator<String> keys = json.keys(); keys.hasNext(); ) {
                String key = keys.next();
                Object value = json.get(key);
                // Integers become int extras, every other value its string: {"n":3,"f":true} gives
                // n=3 and f="true", and 3000000000, a long, gives "3000000000".
                if (value instanceof Integer) intent.putExtra(key, (int) value);
                else intent.putExtra(key, String.valueOf(value));
            }
        }
        return intent;
    }

    /** The microphone: about a second of 64 kbit/s audio for a meeting, 32 kbit/s for a question. */
    private void record() throws Exception {
        // 8000 bytes a second is 64 kbit/s; written only while RecordingService is recording and
        // an instance exists here.
        if (RecordingService.recording && service != null) append(service.outputFile, 8000);
        RecorderBridge voice = (RecorderBridge) controller.get().recorderHolder.get();
        // 4000 bytes is 32 kbit/s, written only while the voice recorder and its output file are
        // both set.
        if (voice.recorder != null && voice.output != null) append(voice.output, 4000);
    }

    private void append(File file, int bytes) throws Exception {
        byte[] audio = new byte[bytes];
        microphone.nextBytes(audio);
        try (FileOutputStream out = new FileOutputStream(file, true)) {
            out.write(audio);
        }
    }

    /** Android's part until nothing is left to do now: activities, services, loopers, due work. */
    private void settle() {
        // At most ten rounds, so work that keeps making more cannot hang the run; what is left
        // waits for the next settle.
        for (int round = 0; round < 10; round++) {
            boolean busy = false;
            shadowOf(Looper.getMainLooper()).idle();
            for (Intent started; (started = shadowOf(app).getNextStartedActivity()) != null; busy = true) {
                ComponentName target = started.getComponent();
                // Intents for this app's own package go to the running MainActivity, whatever
                // class they name; implicit ones and other apps' are only printed.
                if (target != null && target.getPackageName().equals(app.getPackageName())) {
                    controller.newIntent(started);
                } else {
                    System.out.println("activity " + started.getAction() + " " + started.getData() + " " + started.getPackage());
                }
            }
            for (Intent started; (started = shadowOf(app).getNextStartedService()) != null; busy = true) {
                // Starts of other services are drained and ignored, yet still mark the round busy,
                // since continue runs the loop's update step.
                if (!RecordingService.class.getName().equals(started.getComponent().getClassName())) continue;
                if (service == null) service = Robolectric.buildService(RecordingService.class, started).create().get();
                service.onStartCommand(started, 0, ++startId);
            }
            if (service != null) {
                // The upload thread's looper, then the main looper again for what the upload
                // posted back.
                shadowOf(service.uploadThread.getLooper()).idle();
                shadowOf(Looper.getMainLooper()).idle();
                // The shadow only records stopSelf, so onDestroy is called here and the instance
                // dropped; a later start makes a new one.
                if (shadowOf(service).isStoppedBySelf()) {
                    service.onDestroy();
                    service = null;
                    busy = true;
                }
            }
            ShadowAlarmManager alarms = shadowOf(app.getSystemService(AlarmManager.class));
            for (ShadowAlarmManager.ScheduledAlarm alarm : alarms.getScheduledAlarms()) {
                // RTC alarms compare with the wall clock, the rest with elapsedRealtime, which
                // moves only as the main looper is idled forward.
                boolean wall = alarm.type == AlarmManager.RTC_WAKEUP || alarm.type == AlarmManager.RTC;
                if (alarm.triggerAtTime <= (wall ? System.currentTimeMillis() : SystemClock.elapsedRealtime())) {
                    alarms.fireAlarm(alarm);
                    busy = true;
                }
            }
            // Each string runDue returns is printed and makes the round busy.
            for (String done : WorkScheduler.getInstance(app).runDue()) {
                System.out.println("work " + done);
                busy = true;
            }
            // New calls to Dart count as activity, so a round that only made calls is followed by
            // another.
            busy |= printReceived();
            // Sampled once per round, so a notification posted and cancelled within one round is
            // never listed.
            for (StatusBarNotification active : app.getSystemService(NotificationManager.class).getActiveNotifications()) {
                Notification shown = active.getNotification();
                posted.add("notification " + active.getId() + " [" + shown.getChannelId() + "] "
                        + shown.extras.getCharSequence(Notification.EXTRA_TITLE) + " | "
                        + shown.extras.getCharSequence(Notification.EXTRA_TEXT));
            }
            // Idling loopers and seeing notifications do not count: a round with nothing drained,
            // stopped, fired, run or printed ends the settle.
            if (!busy) return;
        }
    }

    private boolean printReceived() {
        List<Object[]> received = controller.get().flutterEngine.received;
        boolean any = false;
        synchronized (received) {
            for (; printed < received.size(); printed++) {
                Object[] call = received.get(printed);
                System.out.println("<< " + call[1] + " " + JSONObject.wrap(call[2]));
                any = true;
            }
        }
        return any;
    }

    /** The system's tile host: binds the tile, shows it, and carries out what a tap asks for. */
    private void tapTile() throws Exception {
        TileService tile = Robolectric.buildService(RaaviTileService.class).create().get();
        // The host's IQSService is a proxy: startActivity sends the PendingIntent it carries, and
        // every other method returns null.
        Object host = Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[]{ReflectionHelpers.loadClass(getClass().getClassLoader(), "android.service.quicksettings.IQSService")},
                (proxy, method, args) -> {
                    if (method.getName().equals("startActivity")) ((PendingIntent) args[1]).send();
                    return null;
                });
        // Set by reflection in place of binding; TileService's calls to its host, such as
        // startActivityAndCollapse, then reach the proxy.
        ReflectionHelpers.setField(tile, "mService", host);
        tile.onStartListening();
        System.out.println("tile " + tile.getQsTile().getLabel() + " | " + tile.getQsTile().getSubtitle()
                + " | state " + tile.getQsTile().getState());
        tile.onClick();
    }

    /** The retriever's broadcast, then the consent screen's answer with the message. */
    private void smsArrives(String message) {
        Intent consent = new Intent("com.google.android.gms.auth.api.phone.ACTION_USER_CONSENT");
        // The sender is Play services, which holds the permission the receiver asks for
        shadowOf(app).grantPermissions("com.google.android.gms.auth.api.phone.permission.SEND");
        app.sendBroadcast(new Intent("com.google.android.gms.auth.api.phone.SMS_RETRIEVED")
                .putExtra("com.google.android.gms.auth.api.phone.EXTRA_CONSENT_INTENT", consent));
        shadowOf(Looper.getMainLooper()).idle();
        Activity activity = controller.get();
        // Only when the app asked for a result is the message handed back; otherwise the line has
        // no further effect.
        if (shadowOf(activity).getNextStartedActivityForResult() != null) {
            // receiveResult looks the request up by this same consent intent, the one the
            // broadcast carried.
            shadowOf(activity).receiveResult(consent, Activity.RESULT_OK,
                    new Intent().putExtra("com.google.android.gms.auth.api.phone.EXTRA_SMS_MESSAGE", message));
        }
    }

    /**
     * Recursive, keeping key order; JSONObject.NULL becomes null, so {"a":null,"b":[1,{}]} gives
     * {a=null, b=[1, {}]}.
     */
    static Object toJava(Object json) throws Exception {
        if (json instanceof JSONObject) {
            Map<String, Object> map = new LinkedHashMap<>();
            for (Iterator<String> keys = ((JSONObject) json).keys(); keys.hasNext(); ) {
                String key = keys.next();
                map.put(key, toJava(((JSONObject) json).get(key)));
            }
            return map;
        }
        if (json instanceof JSONArray) {
            List<Object> list = new ArrayList<>();
            for (int i = 0; i < ((JSONArray) json).length(); i++) list.add(toJava(((JSONArray) json).get(i)));
            return list;
        }
        return json == JSONObject.NULL ? null : json;
    }
}
