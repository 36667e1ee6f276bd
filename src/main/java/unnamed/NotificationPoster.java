/*
 * Posts built notifications through the system notification manager.
 */
package unnamed;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;

public final class NotificationPoster {
    public final NotificationManager manager;

    public NotificationPoster(Context context) {
        manager = context.getSystemService(NotificationManager.class);
    }

    /**
     * Posting again with the same id replaces the notification shown under it.
     */
    public void post(int id, Notification notification) {
        manager.notify(id, notification);
    }
}
