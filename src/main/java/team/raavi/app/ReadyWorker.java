/*
 * Polls one meeting, named by the "meeting_uuid" input, until the server reports it ready or
 * failed. Each run fetches /meetings/<uuid> and reads data.state. While the state is "preparing",
 * or when a retryable HTTP error occurs, the run enqueues a fresh run with attempt + 1, up to
 * attempt 90, and reports success instead of asking WorkManager to retry. On "ready" or "failed"
 * it calls MainActivity.readyListener, if set, and posts a notification that opens the meeting
 * through TrustedEntry. A missing uuid or missing credentials ends the run as a failure.
 */
package team.raavi.app;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import androidx.annotation.NonNull;
import androidx.work.CoroutineWorker;
import androidx.work.WorkerParameters;

import kotlin.coroutines.Continuation;

import java.io.IOException;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import unnamed.AppHelpers;
import unnamed.CollectionHelpers;
import unnamed.CommonUtils;
import unnamed.ExpandedTextStyle;
import unnamed.FailureResult;
import unnamed.HttpException;
import unnamed.ListBuilder;
import unnamed.MediaCodecAdapterFactory;
import unnamed.MeetingApiClient;
import unnamed.MeetingUpdateListener;
import unnamed.NotificationBuilder;
import unnamed.NotificationPoster;
import unnamed.WorkResult;

/** Polls a meeting's processing state and notifies when its summary is ready or has failed. */
public final class ReadyWorker extends CoroutineWorker {
    public ReadyWorker(@NonNull Context context, @NonNull WorkerParameters params) {
        super(context, params);
    }

    @NonNull
    @Override
    public final Object doWork(@NonNull Continuation continuation) throws IOException {
        Context context = this.mAppContext;
        String uuid = this.mWorkerParams.mInputData.getString("meeting_uuid");
        if (uuid == null) {
            return new FailureResult();
        }
        Object attemptValue = this.mWorkerParams.mInputData.values.get("attempt");
        // The attempt counter is 0 on the first run or whenever the stored value is not an
        // Integer.
        int attempt = attemptValue instanceof Integer ? ((Number) attemptValue).intValue() : 0;
        MeetingApiClient api = MediaCodecAdapterFactory.loadCredentials(context);
        if (api == null) {
            return new FailureResult();
        }
        JSONObject data;
        try {
            String response = api.sendRequest("GET", "/meetings/".concat(uuid), null);
            data = new JSONObject(response).getJSONObject("data");
        } catch (HttpException e) {
            // For example, a run with attempt 89 enqueues attempt 90 with delay argument 30; the
            // run with attempt 90 enqueues nothing, so polling stops. Non-retryable errors stop at
            // once, and either way this run succeeds.
            if (e.isRetryable() && attempt < 90) {
                MediaCodecAdapterFactory.enqueueReadyWorker(context, uuid, attempt + 1, 30L);
            }
            return WorkResult.success();
        } catch (JSONException e) {
            // Malformed JSON, or a body without a data object, is rethrown unchecked and ends
            // doWork with that exception.
            throw sneakyThrow(e);
        }
        // optString gives an empty string for a missing state, which matches no case, so the run
        // succeeds without notifying.
        String state = data.optString("state");
        if (state != null) {
            // Dispatch is on the string's hashCode; each case still checks equals, so a different
            // string with the same hash falls through to success.
            switch (state.hashCode()) {
                case -1281977283:
                    if (state.equals("failed")) {
                        // Read once into a local because onDestroy may clear the static field at
                        // any moment.
                        MeetingUpdateListener listener = MainActivity.readyListener;
                        if (listener != null) {
                            listener.onMeetingUpdated(uuid);
                        }
                        String title = context.getString(R.string.notif_failed_title);
                        // The failure notification's body is the meeting title, which is empty
                        // when absent.
                        String text = data.optString("title");
                        showNotification(uuid, title, text);
                        break;
                    }
                    break;
                case -1011416060:
                    // A "preparing" state with attempts left schedules the next poll. At attempt
                    // 90, or for any unmatched state, polling ends without a notification.
                    if (state.equals("preparing") && attempt < 90) {
                        MediaCodecAdapterFactory.enqueueReadyWorker(context, uuid, attempt + 1, 30L);
                        break;
                    }
                    break;
                case 108386723:
                    if (state.equals("ready")) {
                        MeetingUpdateListener listener = MainActivity.readyListener;
                        if (listener != null) {
                            listener.onMeetingUpdated(uuid);
                        }
                        String readyTitle = context.getString(R.string.notif_ready_title);
                        String meetingTitle = data.optString("title");
                        JSONObject minutes = data.optJSONObject("minutes");
                        if (minutes != null) {
                            JSONArray decisions = minutes.optJSONArray("decisions");
                            // A missing array counts as 0 and adds no part to the text.
                            int decisionCount = decisions != null ? decisions.length() : 0;
                            JSONArray tasks = minutes.optJSONArray("tasks");
                            int taskCount = tasks != null ? tasks.length() : 0;
                            ListBuilder parts = new ListBuilder(10);
                            if (decisionCount > 0) {
                                String digits = String.valueOf(decisionCount);
                                ArrayList<Character> chars = new ArrayList<>(digits.length());
                                for (int i = 0; i < digits.length(); i++) {
                                    char c = digits.charAt(i);
                                    // ASCII digits become Persian digits
                                    if ('0' <= c && c <= '9') {
                                        // For example, 12 becomes U+06F1 U+06F2: '1' is 49, and 49
                                        // + 1728 = 1777, which is U+06F1.
                                        c = (char) (c + 1728);
                                    }
                                    chars.add(c);
                                }
                                parts.add(context.getString(R.string.notif_decisions, CollectionHelpers.joinToString(chars, "", null, null, null, 62)));
                            }
                            if (taskCount > 0) {
                                String digits = String.valueOf(taskCount);
                                ArrayList<Character> chars = new ArrayList<>(digits.length());
                                for (int i = 0; i < digits.length(); i++) {
                                    char c = digits.charAt(i);
                                    // ASCII digits become Persian digits
                                    if ('0' <= c && c <= '9') {
                                        c = (char) (c + 1728);
                                    }
                                    chars.add(c);
                                }
                                parts.add(context.getString(R.string.notif_tasks, CollectionHelpers.joinToString(chars, "", null, null, null, 62)));
                            }
                            ListBuilder built = AppHelpers.buildList(parts);
                            if (!built.isEmpty()) {
                                // Count parts are joined with the separator shown and appended to
                                // the title after the second separator; with no counts, the body
                                // stays the plain title.
                                String joined = CollectionHelpers.joinToString(built, " و ", null, null, null, 62);
                                meetingTitle = meetingTitle + "، " + joined;
                            }
                        }
                        // Without a minutes object, the body is just the meeting title.
                        showNotification(uuid, readyTitle, meetingTitle);
                        break;
                    }
                    break;
            }
        }
        return WorkResult.success();
    }

    /**
     * uuid.hashCode serves as both request code and notification id, so a later notification for
     * the same meeting replaces the earlier one and its PendingIntent. The intent carries
     * OPEN_MEETING with the uuid, which MainActivity turns into an open_meeting launch action. The
     * public version shows only the public app name.
     */
    public final void showNotification(String uuid, String title, String text) {
        Context context = this.mAppContext;
        CommonUtils.prepareNotifications(context);
        int hashCode = uuid.hashCode();
        PendingIntent contentIntent = PendingIntent.getActivity(context, hashCode,
                AppHelpers.trustedEntryIntent(context).setAction("team.raavi.app.OPEN_MEETING").putExtra("meeting_uuid", uuid).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP),
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        NotificationBuilder builder = new NotificationBuilder(context, "ready");
        builder.notification.icon = R.drawable.ic_tile;
        builder.contentTitle = NotificationBuilder.limitLength(title);
        builder.contentText = NotificationBuilder.limitLength(text);
        ExpandedTextStyle style = new ExpandedTextStyle(0, false);
        style.bigText = NotificationBuilder.limitLength(text);
        builder.setStyle(style);
        builder.setFlag(Notification.FLAG_AUTO_CANCEL);
        NotificationBuilder publicBuilder = new NotificationBuilder(context, "ready");
        publicBuilder.notification.icon = R.drawable.ic_tile;
        publicBuilder.contentTitle = NotificationBuilder.limitLength(context.getString(R.string.app_name_public));
        builder.publicVersion = publicBuilder.build();
        builder.contentIntent = contentIntent;
        Notification notification = builder.build();
        try {
            // Posting errors are swallowed so they cannot fail the run.
            new NotificationPoster(context).post(uuid.hashCode(), notification);
        } catch (Throwable ignored) {
        }
    }

    /** Rethrows a checked exception unchanged, without wrapping it. */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is erased and never checked, so the exception is thrown as it is. The
        // RuntimeException return type only lets callers write throw sneakyThrow(e) and end the
        // flow there.
        throw (T) thrown;
    }
}
