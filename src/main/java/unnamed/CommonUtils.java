/*
 * Holds a null-safe equality check and the set-up of the app's three notification channels:
 * recording, ready and meeting_reminder, at low, default and high importance.
 */
package unnamed;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;

import team.raavi.app.R;

public final class CommonUtils {
    private CommonUtils() {}

    /** Null-safe equals. */
    public static boolean areEqual(Object a, Object b) {
        // Two nulls are equal; a null and a non-null never are.
        return a == null ? b == null : a.equals(b);
    }

    /** Creates the app's notification channels; creating an existing channel changes nothing. */
    public static void prepareNotifications(Context context) {
        NotificationManager manager = context.getSystemService(NotificationManager.class);
        // Each channel's visible name comes from a string resource, while its id is the fixed
        // string given here.
        manager.createNotificationChannel(new NotificationChannel("recording",
                context.getString(R.string.channel_recording), NotificationManager.IMPORTANCE_LOW));
        manager.createNotificationChannel(new NotificationChannel("ready",
                context.getString(R.string.channel_ready), NotificationManager.IMPORTANCE_DEFAULT));
        manager.createNotificationChannel(new NotificationChannel("meeting_reminder",
                context.getString(R.string.channel_meeting_reminder), NotificationManager.IMPORTANCE_HIGH));
    }
}
