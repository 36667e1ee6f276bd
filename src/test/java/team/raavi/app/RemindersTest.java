/*
 * Tests the meeting reminders from sign-in to sign-out. Signing in through the activity's channel
 * queues a calendar refresh, and running it loads the three meetings from serverData. The tests
 * then check which meetings get alarms and what the reminder receiver shows for each one. They
 * also check how the enable switch and the boot broadcast clear or re-arm those alarms, and what
 * sign-out clears. The fields reach the alarm and notification managers through Robolectric
 * shadows. Every test starts with signedIn, so the alarms are in place before anything is
 * asserted.
 */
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
    /**
     * Meeting a starts in 120 s and ends in 1800 s, and b started 600 s ago with a bot expected.
     * Meeting c started 2400 s ago with no end. The tests expect alarms for a and b only.
     */
    @Override
    String serverData() {
        // a: ahead; b: started 10 min ago, no end, a bot was due; c: no end, started 40 min ago
        return "{\"calendar\":{\"connected\":true,\"meetings\":["
                + "{\"uuid\":\"a\",\"title\":\"Standup\",\"starts_in_s\":120,\"ends_in_s\":1800},"
                + "{\"uuid\":\"b\",\"title\":\"Review\",\"starts_in_s\":-600,\"bot_expected\":true},"
                + "{\"uuid\":\"c\",\"title\":\"Old\",\"starts_in_s\":-2400}]}}";
    }

    /**
     * The shadow of this manager lists the scheduled alarms and fires them; cancelling through the
     * real manager removes them from that list.
     */
    final AlarmManager alarmManager = app.getSystemService(AlarmManager.class);
    final ShadowAlarmManager alarms = shadowOf(alarmManager);
    final NotificationManager notifications = app.getSystemService(NotificationManager.class);

    /**
     * The credentials call must have queued "calendar-refresh-now". Running that work fetches the
     * meetings and sets the alarms before the caller asserts anything.
     */
    MainActivity signedIn() {
        MainActivity activity = launch();
        call(activity, "credentials", "token", TOKEN, "api_base", api.baseUrl(), "owner", "sara");
        assertTrue(WorkScheduler.getInstance(app).work.containsKey("calendar-refresh-now"));
        runWork("calendar-refresh-now");
        return activity;
    }

    /** The meetings alarms are set for; each alarm's request code must be the one sign-out cancels. */
    Set<String> alarmed() {
        // A TreeSet drops duplicates and ignores order, so the result can be compared directly
        // with Set.of.
        Set<String> uuids = new TreeSet<>();
        for (ScheduledAlarm alarm : alarms.getScheduledAlarms()) {
            String uuid = shadowOf(alarm.operation).getSavedIntent().getStringExtra("uuid");
            // A PendingIntent is matched for cancelling by its request code, so each alarm must
            // use "alarm:" plus its uuid hashed; for meeting a that is "alarm:a".hashCode().
            assertEquals(("alarm:" + uuid).hashCode(), shadowOf(alarm.operation).getRequestCode());
            uuids.add(uuid);
        }
        return uuids;
    }

    /** The alarm's broadcast for that meeting; returns how many reminders are shown after it. */
    int deliver(String uuid) {
        // The receiver is called directly instead of through a fired alarm, so the count is read
        // as soon as onReceive returns, with no looper idle.
        new MeetingReminderReceiver().onReceive(app, new Intent().putExtra("uuid", uuid));
        return notifications.getActiveNotifications().length;
    }

    static String text(Notification notification, String key) {
        // If the extra is missing, toString on null throws, so the test fails with a
        // NullPointerException.
        return notification.extras.getCharSequence(key).toString();
    }

    @Test
    public void signInArmsAnAlarmWhoseReminderOffersToRecord() {
        signedIn();
        assertEquals("sara", app.getSharedPreferences("raavi_credentials", 0).getString("owner", null));
        assertEquals(Set.of("a", "b"), alarmed());
        // The stored "scheduled" set must match the live alarms, a and b.
        assertEquals(Set.of("a", "b"), app.getSharedPreferences("raavi_reminders", 0).getStringSet("scheduled", null));
        // Only meeting a's alarm is fired, so exactly one reminder is expected.
        for (ScheduledAlarm alarm : alarms.getScheduledAlarms()) {
            if ("a".equals(shadowOf(alarm.operation).getSavedIntent().getStringExtra("uuid"))) {
                alarms.fireAlarm(alarm);
            }
        }
        // Idling the main looper delivers the broadcast that the fired alarm sent.
        shadowOf(Looper.getMainLooper()).idle();
        StatusBarNotification[] shown = notifications.getActiveNotifications();
        assertEquals(1, shown.length);
        Notification reminder = shown[0].getNotification();
        assertEquals(app.getString(R.string.reminder_title, "Standup"), text(reminder, Notification.EXTRA_TITLE));
        assertEquals(app.getString(R.string.reminder_action_record), reminder.actions[0].title.toString());
        // Tapping the notification and pressing its record action use the same PendingIntent.
        assertEquals(reminder.contentIntent, reminder.actions[0].actionIntent);
        Intent tap = shadowOf(reminder.contentIntent).getSavedIntent();
        assertEquals("team.raavi.app.RECORD", tap.getAction());
        assertEquals("team.raavi.app.TrustedEntry", tap.getComponent().getClassName());
        assertEquals("Standup", tap.getStringExtra("title"));
        // The intent carries the id of the notification it was shown with.
        assertEquals(shown[0].getId(), tap.getIntExtra("reminder_notification", 0));
    }

    @Test
    public void remindsOncePerMeetingOnlyWhileItRunsAndNothingRecords() {
        signedIn();
        // While a recording runs, no reminder is shown.
        RecordingService.recording = true;
        assertEquals(0, deliver("a"));
        RecordingService.recording = false;
        assertEquals(1, deliver("a"));
        notifications.cancelAll();
        // After the reminder is dismissed, a second delivery for a shows nothing, so each meeting
        // is reminded only once.
        assertEquals(0, deliver("a"));
        // Meeting c started 2400 s ago with no end, and delivering it shows nothing.
        assertEquals(0, deliver("c"));
        // Meeting b has bot_expected set, so its reminder uses the missed-bot title and text
        // instead of the usual ones.
        assertEquals(1, deliver("b"));
        Notification missed = notifications.getActiveNotifications()[0].getNotification();
        assertEquals(app.getString(R.string.reminder_bot_missed_title, "Review"), text(missed, Notification.EXTRA_TITLE));
        assertEquals(app.getString(R.string.reminder_bot_missed_text), text(missed, Notification.EXTRA_TEXT));
    }

    @Test
    public void switchOffSilencesAndBootRearms() {
        MainActivity activity = signedIn();
        call(activity, "setRemindersEnabled", "enabled", false);
        // Turning the switch off cancels every alarm.
        assertTrue(alarmed().isEmpty());
        // The receiver also checks the switch, so a late broadcast for a shows nothing.
        assertEquals(0, deliver("a"));
        assertEquals(Map.of("enabled", false, "connected", true, "known", true, "needs_reconnect", false),
                call(activity, "remindersState").value);
        call(activity, "setRemindersEnabled", "enabled", true);
        // A reboot loses the alarms
        for (ScheduledAlarm alarm : alarms.getScheduledAlarms()) {
            alarmManager.cancel(alarm.operation);
        }
        // The boot broadcast must re-arm a and b with no new sign-in or refresh.
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Set.of("a", "b"), alarmed());
    }

    @Test
    public void signOutCancelsWhatSignInSetAndKeepsTheSwitch() {
        MainActivity activity = signedIn();
        // A refresh is queued first, so the check below proves that sign-out also clears queued
        // work.
        call(activity, "refreshReminders");
        // Calling credentials with no arguments signs out. That clears the alarms, the stored
        // credentials and all queued work.
        call(activity, "credentials");
        assertTrue(alarmed().isEmpty());
        assertTrue(app.getSharedPreferences("raavi_credentials", 0).getAll().isEmpty());
        assertTrue(WorkScheduler.getInstance(app).work.isEmpty());
        // The switch is set while signed out, then sign-out runs again. The state must still
        // report it off while connected and known turn false.
        call(activity, "setRemindersEnabled", "enabled", false);
        call(activity, "credentials");
        assertEquals(Map.of("enabled", false, "connected", false, "known", false, "needs_reconnect", false),
                call(activity, "remindersState").value);
    }
}
