package unnamed;

import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.service.quicksettings.TileService;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import team.raavi.app.RaaviTileService;
import team.raavi.app.RecordWidget;
import team.raavi.app.RecordingService;

/**
 * The recording state of the app: one object, changed only on the main thread by the events that
 * post() applies, so listeners, the tile and the widgets see the changes in order.
 */
public final class RecorderStatus {
    public static final Handler handler = new Handler(Looper.getMainLooper());
    public static final CopyOnWriteArrayList<StateListener> listeners = new CopyOnWriteArrayList<>();
    public static final RecorderStatus current = new RecorderStatus();

    public volatile RecorderPhase phase = RecorderPhase.IDLE;
    public volatile String currentId;
    public volatile String serverUuid;
    /** elapsedRealtime when the recording started. */
    public volatile long recordingStartMs;
    public volatile boolean offline;
    public volatile boolean silenced;
    /** Share of the last whole-file upload sent, 0 to 1; -1 before any. */
    public volatile float uploadProgress = -1f;

    /** The state as the Dart side reads it. */
    public Map<String, Object> snapshot(long nowMs) {
        LinkedHashMap<String, Object> map = new LinkedHashMap<>();
        map.put("phase", phase.name().toLowerCase());
        map.put("meeting_uuid", currentId);
        map.put("server_uuid", serverUuid);
        map.put("elapsed_ms", phase == RecorderPhase.RECORDING ? nowMs - recordingStartMs : 0L);
        map.put("offline", offline);
        map.put("silenced", silenced);
        map.put("upload_progress", (double) uploadProgress);
        return map;
    }

    /** Applies the event on the main thread. A null context skips the tile and widget refresh. */
    public static void post(Context context, Runnable event) {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            handler.post(() -> post(context, event));
            return;
        }
        event.run();
        tellListeners();
        if (context != null) {
            TileService.requestListeningState(context, new ComponentName(context, RaaviTileService.class));
            AppWidgetManager widgets = AppWidgetManager.getInstance(context);
            if (widgets != null) {
                widgets.updateAppWidget(new ComponentName(context, RecordWidget.class), WidgetViews.build(context));
            }
        }
    }

    /** Tells each listener the state as it is now; on the main thread. */
    public static void tellListeners() {
        for (StateListener listener : listeners) {
            listener.onStateChanged(current);
        }
    }

    /** A recording phase without a running recorder (the process was restarted) becomes idle. */
    public static void refresh(Context context) {
        if (current.phase == RecorderPhase.RECORDING && !RecordingService.recording) {
            current.phase = RecorderPhase.IDLE;
            current.currentId = null;
        }
    }
}
