package team.raavi.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.os.Looper;
import android.service.notification.StatusBarNotification;

import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;

import unnamed.WorkScheduler;

public class RemindersTest extends AppTest {
    @Override
    String serverData() {
        // a: ahead; b: started 10 min ago, no end, a bot was due; c: no end, started 40 min ago
        return "{\"calendar\":{\"connected\":true,\"meetings\":["
                + "{\"uuid\":\"a\",\"title\":\"Standup\",\"starts_in_s\":120,\"ends_in_s\":1800},"
                + "{\"uuid\":\"b\",\"title\":\"Review\",\"starts_in_s\":-600,\"bot_expected\":true},"
                + "{\"uuid\":\"c\",\"title\":\"Old\",\"starts_in_s\":-2400}]}}";
    }

    final AlarmManager alarmManager = app.getSystemService(AlarmManager.class);
    final ShadowAlarmManager alarms = shadowOf(alarmManager);
    final NotificationManager notifications = app.getSystemService(NotificationManager.class);

    MainActivity signedIn() {
        MainActivity a = launch();
        call(a, "credentials", "token", TOKEN, "api_base", api.baseUrl(), "owner", "sara");
        assertTrue(WorkScheduler.getInstance(app).work.containsKey("calendar-refresh-now"));
        runWork("calendar-refresh-now");
        return a;
    }

    /** The meetings alarms are set for; each alarm's request code must be the one sign-out cancels. */
    Set<String> alarmed() {
        Set<String> uuids = new TreeSet<>();
        for (ScheduledAlarm alarm : alarms.getScheduledAlarms()) {
            String uuid = shadowOf(alarm.operation).getSavedIntent().getStringExtra("uuid");
            assertEquals(("alarm:" + uuid).hashCode(), shadowOf(alarm.operation).getRequestCode());
            uuids.add(uuid);
        }
        return uuids;
    }

    /** The alarm's broadcast for that meeting; returns how many reminders are shown after it. */
    int deliver(String uuid) {
        new MeetingReminderReceiver().onReceive(app, new Intent().putExtra("uuid", uuid));
        return notifications.getActiveNotifications().length;
    }

    static String text(Notification n, String key) {
        return n.extras.getCharSequence(key).toString();
    }

    @Test
    public void signInArmsAnAlarmWhoseReminderOffersToRecord() {
        signedIn();
        assertEquals("sara", app.getSharedPreferences("raavi_credentials", 0).getString("owner", null));
        assertEquals(Set.of("a", "b"), alarmed());
        assertEquals(Set.of("a", "b"), app.getSharedPreferences("raavi_reminders", 0).getStringSet("scheduled", null));
        for (ScheduledAlarm alarm : alarms.getScheduledAlarms()) {
            if ("a".equals(shadowOf(alarm.operation).getSavedIntent().getStringExtra("uuid"))) alarms.fireAlarm(alarm);
        }
        shadowOf(Looper.getMainLooper()).idle();
        StatusBarNotification[] shown = notifications.getActiveNotifications();
        assertEquals(1, shown.length);
        Notification n = shown[0].getNotification();
        assertEquals(app.getString(R.string.reminder_title, "Standup"), text(n, Notification.EXTRA_TITLE));
        assertEquals(app.getString(R.string.reminder_action_record), n.actions[0].title.toString());
        assertEquals(n.contentIntent, n.actions[0].actionIntent);
        Intent tap = shadowOf(n.contentIntent).getSavedIntent();
        assertEquals("team.raavi.app.RECORD", tap.getAction());
        assertEquals("team.raavi.app.TrustedEntry", tap.getComponent().getClassName());
        assertEquals("Standup", tap.getStringExtra("title"));
        assertEquals(shown[0].getId(), tap.getIntExtra("reminder_notification", 0));
    }

    @Test
    public void remindsOncePerMeetingOnlyWhileItRunsAndNothingRecords() {
        signedIn();
        RecordingService.recording = true;
        assertEquals(0, deliver("a"));
        RecordingService.recording = false;
        assertEquals(1, deliver("a"));
        notifications.cancelAll();
        assertEquals(0, deliver("a"));
        assertEquals(0, deliver("c"));
        assertEquals(1, deliver("b"));
        Notification n = notifications.getActiveNotifications()[0].getNotification();
        assertEquals(app.getString(R.string.reminder_bot_missed_title, "Review"), text(n, Notification.EXTRA_TITLE));
        assertEquals(app.getString(R.string.reminder_bot_missed_text), text(n, Notification.EXTRA_TEXT));
    }

    @Test
    public void switchOffSilencesAndBootRearms() {
        MainActivity a = signedIn();
        call(a, "setRemindersEnabled", "enabled", false);
        assertTrue(alarmed().isEmpty());
        assertEquals(0, deliver("a"));
        assertEquals(Map.of("enabled", false, "connected", true, "known", true, "needs_reconnect", false),
                call(a, "remindersState").value);
        call(a, "setRemindersEnabled", "enabled", true);
        // A reboot loses the alarms
        for (ScheduledAlarm alarm : alarms.getScheduledAlarms()) alarmManager.cancel(alarm.operation);
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Set.of("a", "b"), alarmed());
    }

    @Test
    public void signOutCancelsWhatSignInSetAndKeepsTheSwitch() {
        MainActivity a = signedIn();
        call(a, "refreshReminders");
        call(a, "credentials");
        assertTrue(alarmed().isEmpty());
        assertTrue(app.getSharedPreferences("raavi_credentials", 0).getAll().isEmpty());
        assertTrue(WorkScheduler.getInstance(app).work.isEmpty());
        call(a, "setRemindersEnabled", "enabled", false);
        call(a, "credentials");
        assertEquals(Map.of("enabled", false, "connected", false, "known", false, "needs_reconnect", false),
                call(a, "remindersState").value);
    }
}
