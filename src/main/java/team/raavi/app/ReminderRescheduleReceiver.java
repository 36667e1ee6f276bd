/*
 * Broadcast receiver whose only work is passing its context to Reminders.reschedule.
 */
package team.raavi.app;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import unnamed.Reminders;

/**
 * Re-arms meeting reminders.
 */
public final class ReminderRescheduleReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context ctx, Intent intent) {
        Reminders.reschedule(ctx);
    }
}
