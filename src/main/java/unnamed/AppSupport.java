package unnamed;

import android.content.Context;

import java.io.File;

public final class AppSupport {
    private AppSupport() {}

    /** The channels must exist before the service's first startForeground. */
    public static void init(Context context) {
        CommonUtils.prepareNotifications(context);
    }

    /** filesDir/recordings/<uuid>.aac; the folder is made when missing. */
    public static File recordingFile(Context context, String uuid) {
        File dir = new File(context.getFilesDir(), "recordings");
        dir.mkdirs();
        return new File(dir, uuid + ".aac");
    }
}
