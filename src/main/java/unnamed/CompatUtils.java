package unnamed;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;
import android.os.Build;

public final class CompatUtils {
    private CompatUtils() {}

    public static <T> T checkNotNull(T value) {
        if (value == null) {
            throw new NullPointerException();
        }
        return value;
    }

    /**
     * The receiver is exported, since the sender is another app; the permission limits who may
     * send. From API 33 the export flag must be given.
     */
    public static void registerReceiver(Context context, BroadcastReceiver receiver, IntentFilter filter,
            String permission) {
        if (Build.VERSION.SDK_INT >= 33) {
            context.registerReceiver(receiver, filter, permission, null, Context.RECEIVER_EXPORTED);
        } else {
            context.registerReceiver(receiver, filter, permission, null);
        }
    }
}
