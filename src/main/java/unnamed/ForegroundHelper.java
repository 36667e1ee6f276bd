package unnamed;

import android.app.Notification;
import android.app.Service;

/** Kept apart by API level, so older releases never load the three-argument call. */
public final class ForegroundHelper {
    private ForegroundHelper() {}

    public static void startApi34(Service service, Notification notification, int type) {
        service.startForeground(41, notification, type);
    }

    public static void startApi29(Service service, Notification notification, int type) {
        service.startForeground(41, notification, type);
    }
}
