/*
 * Handles a reminder broadcast for one meeting uuid by finding the stored reminder with that uuid
 * and posting one notification for it. It skips reminders when they are turned off, when the
 * reminder is suppressed, when its key was already notified, when the meeting has ended, or while
 * RecordingService is recording. The key is added to the "notified" set in the "raavi_reminders"
 * preferences before posting, so each key is posted at most once. Tapping opens TrustedEntry with
 * the RECORD action, and MainActivity cancels the notification by the id it carries.
 */
package team.raavi.app;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import androidx.annotation.NonNull;

import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.Set;

import unnamed.AppHelpers;
import unnamed.CommonUtils;
import unnamed.EmptySets;
import unnamed.ExpandedTextStyle;
import unnamed.Maps;
import unnamed.MeetingReminder;
import unnamed.NotificationAction;
import unnamed.NotificationBuilder;
import unnamed.NotificationPoster;
import unnamed.StringChecks;

/** Posts a reminder offering to record an upcoming meeting. */
public final class MeetingReminderReceiver extends BroadcastReceiver {
    @Override
    public final void onReceive(@NonNull Context context, @NonNull Intent intent) {
        String uuid = intent.getStringExtra("uuid");
        if (uuid == null) {
            return;
        }
        MeetingReminder reminder;
        // Linear search: the first reminder with a matching uuid wins, and no match ends the call.
        Iterator<MeetingReminder> it = AppHelpers.loadReminders(context).iterator();
        while (true) {
            if (!it.hasNext()) {
                reminder = null;
                break;
            }
            reminder = it.next();
            if (reminder.uuid.equals(uuid)) {
                break;
            }
        }
        if (reminder == null) {
            return;
        }
        SharedPreferences sp = context.getSharedPreferences("raavi_reminders", Context.MODE_PRIVATE);
        // An absent set is treated as empty.
        Set<String> notified = sp.getStringSet("notified", EmptySets.INSTANCE);
        if (notified == null) {
            notified = EmptySets.INSTANCE;
        }
        long time = System.currentTimeMillis();
        // A reminder without an end time is taken to last 30 minutes, so one that started 31
        // minutes ago with no end counts as ended.
        boolean ended = (reminder.endMillis != null ? reminder.endMillis.longValue() : reminder.startMillis + 1800000L) <= time;
        if (!AppHelpers.remindersEnabled(context) || reminder.suppressed || notified.contains(reminder.key()) || ended || RecordingService.recording) {
            return;
        }

        SharedPreferences.Editor edit = sp.edit();
        String key = reminder.key();
        // A fresh set is written because the set returned by getStringSet must not be modified.
        // The key is saved before posting, so a failed post is never retried.
        LinkedHashSet<String> updated = new LinkedHashSet<>(Maps.mapCapacity(notified.size() + 1));
        updated.addAll(notified);
        updated.add(key);
        edit.putStringSet("notified", updated).apply();
        CommonUtils.prepareNotifications(context);

        Set<String> botExpected = sp.getStringSet("bot_expected", EmptySets.INSTANCE);
        if (botExpected == null) {
            botExpected = EmptySets.INSTANCE;
        }
        // The missed-bot wording applies only when the uuid is in "bot_expected" and the start
        // time has passed.
        boolean isBotExpected = botExpected.contains(reminder.uuid) && time > reminder.startMillis;
        // Title order: missed-bot with a title, missed-bot without one, plain untitled when the
        // title is blank, then the plain titled form.
        String title = isBotExpected && !StringChecks.isBlank(reminder.title) ? context.getString(R.string.reminder_bot_missed_title, reminder.title) : isBotExpected ? context.getString(R.string.reminder_bot_missed_untitled) :
                StringChecks.isBlank(reminder.title) ? context.getString(R.string.reminder_title_untitled) : context.getString(R.string.reminder_title, reminder.title);
        String text = context.getString(isBotExpected ? R.string.reminder_bot_missed_text : reminder.inPerson ? R.string.reminder_text_in_person : R.string.reminder_text);
        // The notification id doubles as the request code, so each reminder gets its own
        // PendingIntent, and FLAG_UPDATE_CURRENT refreshes its extras.
        int requestCode = reminder.notificationId();
        PendingIntent contentIntent = PendingIntent.getActivity(context, requestCode,
                AppHelpers.trustedEntryIntent(context).setAction("team.raavi.app.RECORD").putExtra("title", reminder.title)
                        .putExtra("reminder_notification", reminder.notificationId()).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP),
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        long endMillis = reminder.endMillis != null ? reminder.endMillis.longValue() : reminder.startMillis + 1800000L;

        // For example, an end 45 minutes away gives 2,700,000 ms, while one 20 seconds away gives
        // 20,000, which is raised to 60,000 below.
        long remaining = endMillis - time;
        NotificationBuilder builder = new NotificationBuilder(context, "meeting_reminder");
        builder.notification.icon = R.drawable.ic_tile;
        builder.contentTitle = NotificationBuilder.limitLength(title);
        builder.contentText = NotificationBuilder.limitLength(text);
        ExpandedTextStyle style = new ExpandedTextStyle(0, false);
        style.bigText = NotificationBuilder.limitLength(text);
        builder.setStyle(style);
        builder.category = "reminder";
        builder.priority = Notification.PRIORITY_DEFAULT;
        builder.setFlag(Notification.FLAG_ONLY_ALERT_ONCE);
        builder.setFlag(Notification.FLAG_AUTO_CANCEL);
        // The reminder lapses when the meeting ends, but stays for at least a minute
        builder.timeoutAfter = remaining < 60000L ? 60000L : remaining;
        builder.contentIntent = contentIntent;
        // The Record action reuses the tap intent, so both lead to the same launch action.
        builder.actions.add(new NotificationAction(0, context.getString(R.string.reminder_action_record), contentIntent));
        // The public version, shown where content is hidden such as on a secure lock screen,
        // carries only the untitled title and never the meeting's title.
        NotificationBuilder publicVersion = new NotificationBuilder(context, "meeting_reminder");
        publicVersion.notification.icon = R.drawable.ic_tile;
        publicVersion.contentTitle = NotificationBuilder.limitLength(context.getString(R.string.reminder_title_untitled));
        builder.publicVersion = publicVersion.build();
        Notification notification = builder.build();
        try {
            // Any error while posting is swallowed; the key is already marked as notified.
            new NotificationPoster(context).post(reminder.notificationId(), notification);
        } catch (Throwable ignored) {
        }
    }
}
