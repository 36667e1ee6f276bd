package team.raavi.app;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.appwidget.AppWidgetManager;
import android.content.*;
import android.content.pm.*;
import android.os.*;
import android.service.quicksettings.Tile;
import android.widget.TextView;
import java.lang.reflect.Proxy;
import java.util.*;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;
import unnamed.*;

public class DeviceTest extends AppTest {
    static final String P = "team.raavi.app.", S = "android.settings.", PKG = " package:team.raavi.app null";

    Intent entry(String action) {
        return new Intent(P + action).setComponent(new ComponentName(app, P + "TrustedEntry"));
    }

    void recording() {
        RecordingService.recording = true;
        RecorderStatus.current.phase = RecorderPhase.RECORDING;
    }

    String started() {
        Intent i = shadowOf(app).getNextStartedActivity();
        return i == null ? null : i.getAction() + " " + i.getData() + " " + i.getPackage();
    }

    @Test
    public void tileRecordsWhenIdleStopsAfterUnlock() {
        RaaviTileService tile = Robolectric.buildService(RaaviTileService.class).create().get();
        PendingIntent[] opened = new PendingIntent[1];
        ClassLoader cl = getClass().getClassLoader();
        ReflectionHelpers.setField(tile, "mService", Proxy.newProxyInstance(cl,
                new Class<?>[]{ReflectionHelpers.loadClass(cl, "android.service.quicksettings.IQSService")},
                (p, m, a) -> {
                    if (m.getName().equals("startActivity")) opened[0] = (PendingIntent) a[1];
                    return null;
                }));
        tile.onStartListening();
        Tile qs = tile.getQsTile();
        assertEquals(app.getString(R.string.tile_label), qs.getLabel());
        assertEquals(app.getString(R.string.tile_sub_idle), qs.getSubtitle());
        assertEquals(1, qs.getState());
        tile.onClick();
        assertTrue(shadowOf(opened[0]).isActivity());
        assertTrue(shadowOf(opened[0]).getSavedIntent().filterEquals(entry("RECORD")));

        recording();
        tile.onStartListening();
        assertEquals(app.getString(R.string.tile_sub_recording), qs.getSubtitle());
        assertEquals(2, qs.getState());
        shadowOf(tile).setLocked(true);
        tile.onClick();
        assertFalse(tile.isLocked());
        assertEquals(P + "STOP", shadowOf(app).getNextStartedService().getAction());
    }

    @Test
    public void widgetTogglesLikeTheTile() {
        recording();
        for (int id : shadowOf(AppWidgetManager.getInstance(app)).createWidgets(RecordWidget.class, R.layout.widget_record, 2)) {
            TextView button = shadowOf(AppWidgetManager.getInstance(app)).getViewFor(id).findViewById(R.id.widget_button);
            assertEquals(app.getString(R.string.widget_stop), button.getText());
            button.performClick();
            assertEquals(P + "STOP", shadowOf(app).getNextStartedService().getAction());
        }
        RecordingService.recording = false;
        RecorderStatus.refresh(app);
        ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
        WidgetViews.build(app).apply(app, null).findViewById(R.id.widget_button).performClick();
        c.newIntent(shadowOf(app).getNextStartedActivity());
        List<Object[]> got = c.get().flutterEngine.received;
        assertEquals("launchAction", got.get(got.size() - 1)[1]);
        assertEquals("record", ((Map<?, ?>) got.get(got.size() - 1)[2]).get("kind"));
    }

    @Test
    public void launchActionsOnceOnlyViaTrustedEntry() {
        ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class,
                entry("OPEN_MEETING").putExtra("meeting_uuid", "m1")).setup();
        MainActivity a = c.get();
        assertEquals(Map.of("kind", "open_meeting", "meeting_uuid", "m1"), call(a, "initialAction").value);
        assertNull(call(a, "initialAction").value);
        NotificationManager nm = app.getSystemService(NotificationManager.class);
        nm.notify(9, new Notification.Builder(app, "x").setSmallIcon(R.drawable.ic_tile).build());
        c.newIntent(entry("RECORD").putExtra("title", "t").putExtra("reminder_notification", 9));
        List<Object[]> got = a.flutterEngine.received;
        assertEquals(Arrays.asList("team.raavi.app/recorder", "launchAction", Map.of("kind", "record", "title", "t")),
                Arrays.asList(got.get(0)));
        assertEquals(0, nm.getActiveNotifications().length);
        c.newIntent(new Intent(P + "RECORD").setClass(app, MainActivity.class));
        c.newIntent(entry("OPEN"));
        assertEquals(1, got.size());
    }

    @Test
    public void settingsAndStoreScreens() {
        MainActivity a = launch();
        assertEquals(true, call(a, "requestTile").value);
        call(a, "openAppSettings");
        assertEquals(S + "APPLICATION_DETAILS_SETTINGS" + PKG, started());
        assertEquals(true, call(a, "isBatteryRestricted").value);
        shadowOf(app.getSystemService(PowerManager.class)).setIgnoringBatteryOptimizations(app.getPackageName(), true);
        assertEquals(false, call(a, "isBatteryRestricted").value);

        call(a, "openBatterySettings");
        assertEquals(S + "REQUEST_IGNORE_BATTERY_OPTIMIZATIONS" + PKG, started());
        assertNull(started());
        String maker = Build.MANUFACTURER;
        ReflectionHelpers.setStaticField(Build.class, "MANUFACTURER", "Xiaomi");
        try {
            assertEquals("Xiaomi", call(a, "manufacturer").value);
            call(a, "openBatterySettings");
            assertEquals(S + "APPLICATION_DETAILS_SETTINGS" + PKG, started());
        } finally {
            ReflectionHelpers.setStaticField(Build.class, "MANUFACTURER", maker);
        }

        call(a, "openStore");
        assertEquals("android.intent.action.VIEW bazaar://details?id=team.raavi.app com.farsitel.bazaar", started());
        shadowOf(app.getPackageManager()).setInstallSourceInfo(app.getPackageName(), null, "ir.mservices.market");
        assertEquals(true, call(a, "openStore").value);
        assertEquals("android.intent.action.VIEW myket://details?id=team.raavi.app ir.mservices.market", started());
        assertNull(started());

        shadowOf(app).checkActivities(true);
        assertEquals(false, call(a, "openStore").value);
        ResolveInfo screen = new ResolveInfo();
        screen.activityInfo = new ActivityInfo();
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(
                new Intent(S + "IGNORE_BATTERY_OPTIMIZATION_SETTINGS"), screen);
        call(a, "openBatterySettings");
        assertEquals(S + "IGNORE_BATTERY_OPTIMIZATION_SETTINGS null null", started());
        assertNull(started());
    }
}
