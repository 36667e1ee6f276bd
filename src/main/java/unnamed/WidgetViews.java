/*
 * Builds the home-screen widget's RemoteViews from the shared recorder phase, so that the button's
 * label and click target match the tile's toggle.
 */
package unnamed;

import android.app.PendingIntent;
import android.content.Context;
import android.widget.RemoteViews;

import team.raavi.app.R;

public final class WidgetViews {
    private WidgetViews() {}

    /**
     * The widget's button shows and does the tile's toggle for the current state; every state
     * change builds the views again.
     */
    public static RemoteViews build(Context context) {
        // Only the RECORDING phase counts as recording; any other phase, uploading included, shows
        // the record button.
        boolean recording = RecorderStatus.current.phase == RecorderPhase.RECORDING;
        RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.widget_record);
        views.setTextViewText(R.id.widget_button, context.getString(recording ? R.string.widget_stop : R.string.widget_record));
        // Both branches use request code 0 with FLAG_UPDATE_CURRENT, so a later build replaces the
        // earlier pending intent rather than adding one.
        views.setOnClickPendingIntent(R.id.widget_button, recording
                ? PendingIntent.getService(context, 0, TileClickAction.stopIntent(context), PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE)
                : PendingIntent.getActivity(context, 0, TileClickAction.recordIntent(context), PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
        return views;
    }
}
