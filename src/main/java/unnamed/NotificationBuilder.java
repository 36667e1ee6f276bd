/*
 * Gathers a notification's texts, intent, flags, style, actions and public version in public
 * fields, then build() passes them to Notification.Builder for the channel. Callers set fields
 * directly or through setFlag and setStyle before calling build; the small icon and time come from
 * the inner notification object.
 */
package unnamed;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.os.Build;

import java.util.ArrayList;

/** Collects a notification's parts as fields, then builds it for its channel. */
public final class NotificationBuilder {
    /** Longer texts are cut, as the system would not show them anyway. */
    public static final int MAX_TEXT_LENGTH = 5120;

    public final Context context;
    public final String channelId;
    /** Carries the small icon and the time. */
    public final Notification notification = new Notification();
    public CharSequence contentTitle;
    public CharSequence contentText;
    public PendingIntent contentIntent;
    public boolean ongoing;
    public boolean localOnly;
    public boolean showWhen;
    public String category;
    public int priority;
    public long timeoutAfter;
    public int foregroundServiceBehavior;
    public int flags;
    public ExpandedTextStyle style;
    public Notification publicVersion;
    public final ArrayList<NotificationAction> actions = new ArrayList<>();

    public NotificationBuilder(Context context, String channelId) {
        this.context = context;
        this.channelId = channelId;
        // The time defaults to when the builder is made, not when build() runs.
        notification.when = System.currentTimeMillis();
    }

    public static CharSequence limitLength(CharSequence text) {
        // Null and texts of at most 5120 chars come back unchanged; a 6000-char text returns its
        // first 5120 chars.
        if (text == null || text.length() <= MAX_TEXT_LENGTH) return text;
        return text.subSequence(0, MAX_TEXT_LENGTH);
    }

    /** Sets a Notification.FLAG_* bit. */
    public void setFlag(int flag) {
        // Bits are ORed in, so this can only add flags, never clear them.
        flags |= flag;
    }

    public void setStyle(ExpandedTextStyle style) {
        this.style = style;
    }

    public Notification build() {
        Notification.Builder b = new Notification.Builder(context, channelId)
                .setSmallIcon(notification.icon)
                .setWhen(notification.when)
                .setShowWhen(showWhen)
                .setContentTitle(contentTitle)
                .setContentText(contentText)
                .setContentIntent(contentIntent)
                .setOngoing(ongoing)
                .setLocalOnly(localOnly)
                .setCategory(category)
                .setPriority(priority)
                .setPublicVersion(publicVersion);
        // Zero or a negative value leaves the notification with no timeout.
        if (timeoutAfter > 0) b.setTimeoutAfter(timeoutAfter);
        // Only the style's big text is carried over.
        if (style != null) b.setStyle(new Notification.BigTextStyle().bigText(style.bigText));
        for (NotificationAction action : actions) {
            // Each action is built with a null icon, from its title and intent only.
            b.addAction(new Notification.Action.Builder(null, action.title, action.intent).build());
        }
        // The foreground service behavior setter exists only from API 31, so older devices skip
        // it.
        if (Build.VERSION.SDK_INT >= 31) b.setForegroundServiceBehavior(foregroundServiceBehavior);
        Notification n = b.build();
        // ORed onto the flags the platform builder set, such as the ongoing bit, so those are
        // kept.
        n.flags |= flags;
        return n;
    }
}
