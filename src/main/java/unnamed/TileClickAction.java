package unnamed;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.service.quicksettings.TileService;

import team.raavi.app.RecordingService;

/** The tile's and the widget's toggle: stop the running recording, or open the app to record. */
public final class TileClickAction {
    public final boolean wasRecording;
    public final TileService service;

    public TileClickAction(boolean wasRecording, TileService service) {
        this.wasRecording = wasRecording;
        this.service = service;
    }

    public void execute() {
        if (wasRecording) {
            service.startService(stopIntent(service));
        } else if (Build.VERSION.SDK_INT >= 34) {
            service.startActivityAndCollapse(PendingIntent.getActivity(service, 0, recordIntent(service), PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
        } else {
            service.startActivityAndCollapse(recordIntent(service));
        }
    }

    public static Intent stopIntent(Context context) {
        return new Intent(context, RecordingService.class).setAction("team.raavi.app.STOP");
    }

    /** The RECORD launch action, which the Dart side answers by starting a meeting. */
    public static Intent recordIntent(Context context) {
        return AppHelpers.trustedEntryIntent(context).setAction("team.raavi.app.RECORD")
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    }
}
