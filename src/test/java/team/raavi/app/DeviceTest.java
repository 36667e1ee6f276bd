/*
 * Robolectric tests of the device-facing entry points: the quick-settings tile, the home-screen
 * widget, launch intents that count only when they come through the trusted entry, and the channel
 * calls that open settings and store screens. Each test starts from the fresh state AppTest sets
 * up. Helpers build entry intents, force the recording state and read back the next started
 * activity as one comparable string.
 */
package team.raavi.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.os.Build;
import android.os.PowerManager;
import android.service.quicksettings.Tile;
import android.widget.TextView;
import java.lang.reflect.Proxy;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;
import unnamed.RecorderPhase;
import unnamed.RecorderStatus;
import unnamed.WidgetViews;

public class DeviceTest extends AppTest {
    static final String APP = "team.raavi.app.";
    static final String SETTINGS = "android.settings.";
    /** How started() shows an intent for this app's own package. */
    static final String FOR_THIS_APP = " package:team.raavi.app null";

    /**
     * Builds an explicit intent to the TrustedEntry component with a prefixed action, the shape
     * the tests expect the tile and widget launches to have.
     */
    Intent entry(String action) {
        return new Intent(APP + action).setComponent(new ComponentName(app, APP + "TrustedEntry"));
    }

    /**
     * Sets both recording markers, because WidgetViews reads the shared phase while TickRunnable
     * reads the static flag.
     */
    void recording() {
        RecordingService.recording = true;
        RecorderStatus.current.phase = RecorderPhase.RECORDING;
    }

    /**
     * Pops the next started activity and joins its action, data and package with spaces, or
     * returns null when none is queued. Each call consumes one intent, so a following assertNull
     * proves there was no extra launch.
     */
    String started() {
        Intent intent = shadowOf(app).getNextStartedActivity();
        return intent == null ? null : intent.getAction() + " " + intent.getData() + " " + intent.getPackage();
    }

    @Test
    public void tileRecordsWhenIdleStopsAfterUnlock() {
        RaaviTileService tile = Robolectric.buildService(RaaviTileService.class).create().get();
        PendingIntent[] opened = new PendingIntent[1];
        ClassLoader loader = getClass().getClassLoader();
        // Replaces the tile's system binder with a proxy that keeps the PendingIntent passed to
        // startActivity, so an idle click's launch can be inspected without a real quick-settings
        // host.
        ReflectionHelpers.setField(tile, "mService", Proxy.newProxyInstance(loader,
                new Class<?>[]{ReflectionHelpers.loadClass(loader, "android.service.quicksettings.IQSService")},
                (proxy, method, args) -> {
                    if (method.getName().equals("startActivity")) opened[0] = (PendingIntent) args[1];
                    return null;
                }));
        tile.onStartListening();
        Tile shown = tile.getQsTile();
        assertEquals(app.getString(R.string.tile_label), shown.getLabel());
        assertEquals(app.getString(R.string.tile_sub_idle), shown.getSubtitle());
        // State 1 is Tile.STATE_INACTIVE; after recording() starts, state 2, STATE_ACTIVE, is
        // expected.
        assertEquals(1, shown.getState());
        tile.onClick();
        // The idle click must hand over an activity PendingIntent whose saved intent matches the
        // RECORD entry.
        assertTrue(shadowOf(opened[0]).isActivity());
        assertTrue(shadowOf(opened[0]).getSavedIntent().filterEquals(entry("RECORD")));

        recording();
        tile.onStartListening();
        assertEquals(app.getString(R.string.tile_sub_recording), shown.getSubtitle());
        assertEquals(2, shown.getState());
        // A click on a locked device is expected to leave the tile unlocked and then start the
        // service with the stop action, not an activity.
        shadowOf(tile).setLocked(true);
        tile.onClick();
        assertFalse(tile.isLocked());
        assertEquals(APP + "STOP", shadowOf(app).getNextStartedService().getAction());
    }

    @Test
    public void widgetTogglesLikeTheTile() {
        recording();
        // Two widget instances are created; each must show the stop label and fire the stop
        // service intent when clicked.
        for (int id : shadowOf(AppWidgetManager.getInstance(app)).createWidgets(RecordWidget.class, R.layout.widget_record, 2)) {
            TextView button = shadowOf(AppWidgetManager.getInstance(app)).getViewFor(id).findViewById(R.id.widget_button);
            assertEquals(app.getString(R.string.widget_stop), button.getText());
            button.performClick();
            assertEquals(APP + "STOP", shadowOf(app).getNextStartedService().getAction());
        }
        // Once the flag is cleared and the state refreshed, freshly built views show record.
        // Clicking them starts an activity, which is handed to a live MainActivity as a new
        // intent.
        RecordingService.recording = false;
        RecorderStatus.refresh(app);
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        WidgetViews.build(app).apply(app, null).findViewById(R.id.widget_button).performClick();
        controller.newIntent(shadowOf(app).getNextStartedActivity());
        List<Object[]> received = controller.get().flutterEngine.received;
        // Each received entry is channel, method and arguments; the last message sent must be a
        // launchAction of kind record.
        assertEquals("launchAction", received.get(received.size() - 1)[1]);
        assertEquals("record", ((Map<?, ?>) received.get(received.size() - 1)[2]).get("kind"));
    }

    @Test
    public void launchActionsOnceOnlyViaTrustedEntry() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class,
                entry("OPEN_MEETING").putExtra("meeting_uuid", "m1")).setup();
        MainActivity activity = controller.get();
        // A cold start through the trusted entry is answered once by initialAction; the second
        // call yields null, so the action is consumed.
        assertEquals(Map.of("kind", "open_meeting", "meeting_uuid", "m1"), call(activity, "initialAction").value);
        assertNull(call(activity, "initialAction").value);
        NotificationManager notifications = app.getSystemService(NotificationManager.class);
        // Posts notification 9 so the test can check that a RECORD launch naming it as
        // reminder_notification cancels it.
        notifications.notify(9, new Notification.Builder(app, "x").setSmallIcon(R.drawable.ic_tile).build());
        controller.newIntent(entry("RECORD").putExtra("title", "t").putExtra("reminder_notification", 9));
        List<Object[]> received = activity.flutterEngine.received;
        // Only kind and title reach Dart; the reminder_notification extra is not forwarded.
        assertEquals(Arrays.asList("team.raavi.app/recorder", "launchAction", Map.of("kind", "record", "title", "t")),
                Arrays.asList(received.get(0)));
        assertEquals(0, notifications.getActiveNotifications().length);
        // An intent aimed straight at MainActivity, bypassing the entry, and an OPEN entry send
        // nothing, so the count stays at one.
        controller.newIntent(new Intent(APP + "RECORD").setClass(app, MainActivity.class));
        controller.newIntent(entry("OPEN"));
        assertEquals(1, received.size());
    }

    @Test
    public void settingsAndStoreScreens() {
        MainActivity activity = launch();
        assertEquals(true, call(activity, "requestTile").value);
        call(activity, "openAppSettings");
        // openAppSettings opens the application details screen with this app's package URI.
        assertEquals(SETTINGS + "APPLICATION_DETAILS_SETTINGS" + FOR_THIS_APP, started());
        // Battery counts as restricted until the power manager reports that the app ignores
        // optimizations.
        assertEquals(true, call(activity, "isBatteryRestricted").value);
        shadowOf(app.getSystemService(PowerManager.class)).setIgnoringBatteryOptimizations(app.getPackageName(), true);
        assertEquals(false, call(activity, "isBatteryRestricted").value);

        call(activity, "openBatterySettings");
        assertEquals(SETTINGS + "REQUEST_IGNORE_BATTERY_OPTIMIZATIONS" + FOR_THIS_APP, started());
        assertNull(started());
        String maker = Build.MANUFACTURER;
        // With this manufacturer, openBatterySettings is expected to fall back to application
        // details; the finally block restores the real value for later tests.
        ReflectionHelpers.setStaticField(Build.class, "MANUFACTURER", "Xiaomi");
        try {
            assertEquals("Xiaomi", call(activity, "manufacturer").value);
            call(activity, "openBatterySettings");
            assertEquals(SETTINGS + "APPLICATION_DETAILS_SETTINGS" + FOR_THIS_APP, started());
        } finally {
            ReflectionHelpers.setStaticField(Build.class, "MANUFACTURER", maker);
        }

        call(activity, "openStore");
        // Without an install source, openStore opens the default store's details URI in that
        // store's package. Once another store is recorded as installer, its own URI and package
        // are used.
        assertEquals("android.intent.action.VIEW bazaar://details?id=team.raavi.app com.farsitel.bazaar", started());
        shadowOf(app.getPackageManager()).setInstallSourceInfo(app.getPackageName(), null, "ir.mservices.market");
        assertEquals(true, call(activity, "openStore").value);
        assertEquals("android.intent.action.VIEW myket://details?id=team.raavi.app ir.mservices.market", started());
        assertNull(started());

        // checkActivities makes starts that no activity resolves fail, so openStore returns false.
        // openBatterySettings then uses the ignore-optimization settings screen, which resolves,
        // without package data.
        shadowOf(app).checkActivities(true);
        assertEquals(false, call(activity, "openStore").value);
        ResolveInfo screen = new ResolveInfo();
        screen.activityInfo = new ActivityInfo();
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(
                new Intent(SETTINGS + "IGNORE_BATTERY_OPTIMIZATION_SETTINGS"), screen);
        call(activity, "openBatterySettings");
        assertEquals(SETTINGS + "IGNORE_BATTERY_OPTIMIZATION_SETTINGS null null", started());
        assertNull(started());
    }
}
