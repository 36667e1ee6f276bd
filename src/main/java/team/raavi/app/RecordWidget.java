package team.raavi.app;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;

import androidx.annotation.NonNull;

import unnamed.RecorderStatus;
import unnamed.WidgetViews;

/** Home-screen widget with a single tap-to-record button. */
public final class RecordWidget extends AppWidgetProvider {
    /**
     * Every instance gets the same views, built from the context alone. With an empty ids array,
     * only the refresh runs.
     */
    @Override public final void onUpdate(@NonNull Context context, @NonNull AppWidgetManager manager, @NonNull int[] ids) {
        // Refresh the recording state, then redraw every widget instance.
        RecorderStatus.refresh(context);
        for (int id : ids) manager.updateAppWidget(id, WidgetViews.build(context));
    }
}
