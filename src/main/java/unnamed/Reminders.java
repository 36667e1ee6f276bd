package unnamed;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import java.util.LinkedHashSet;
import java.util.Set;

import team.raavi.app.MainActivity;
import team.raavi.app.MeetingReminderReceiver;

public final class Reminders {
    private Reminders() {}

    /**
     * Cancels the alarms set before, then, while reminders are on, sets one for each stored
     * meeting that has not ended, at its start. The uuids are kept in "scheduled" so that the
     * next call and sign-out can cancel exactly these.
     */
    public static void reschedule(Context context) {
        SharedPreferences sp = context.getSharedPreferences("raavi_reminders", Context.MODE_PRIVATE);
        AlarmManager alarms = context.getSystemService(AlarmManager.class);
        Set<String> before = sp.getStringSet("scheduled", EmptySets.INSTANCE);
        for (String uuid : before) {
            alarms.cancel(alarmIntent(context, uuid));
        }
        LinkedHashSet<String> scheduled = new LinkedHashSet<>();
        if (AppHelpers.remindersEnabled(context)) {
            long now = System.currentTimeMillis();
            for (MeetingReminder reminder : AppHelpers.loadReminders(context)) {
                long end = reminder.endMillis != null ? reminder.endMillis : reminder.startMillis + 1800000L;
                if (reminder.suppressed || end <= now) continue;
                alarms.setAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, Math.max(reminder.startMillis, now),
                        alarmIntent(context, reminder.uuid));
                scheduled.add(reminder.uuid);
            }
        }
        sp.edit().putStringSet("scheduled", scheduled).apply();
    }

    private static PendingIntent alarmIntent(Context context, String uuid) {
        return PendingIntent.getBroadcast(context, "alarm:".concat(uuid).hashCode(),
                new Intent(context, MeetingReminderReceiver.class).putExtra("uuid", uuid), PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    }

    /** Opens the app where it was. */
    public static PendingIntent contentIntent(Context context) {
        return PendingIntent.getActivity(context, 0,
                new Intent(context, MainActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP),
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    }
}
