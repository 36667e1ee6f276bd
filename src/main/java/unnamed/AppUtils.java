package unnamed;

import android.content.Context;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.List;

import team.raavi.app.CalendarRefreshWorker;
import team.raavi.app.UploadWorker;

public final class AppUtils {
    private AppUtils() {}

    /** Fetches the calendar now (its worker re-arms when done) and re-arms for what is stored. */
    public static void refreshReminders(Context context) {
        enqueue(context, "calendar-refresh-now", 1, CalendarRefreshWorker.class, new InputDataBuilder(0).build());
        Reminders.reschedule(context);
    }

    /** After the switch: rescheduling sets the alarms when enabled and only cancels otherwise. */
    public static void applyReminderSetting(Context context) {
        Reminders.reschedule(context);
    }

    /** Leaves a recording that the service could not send to UploadWorker. */
    public static void enqueueUpload(Context context, String meetingUuid) {
        InputDataBuilder input = new InputDataBuilder(0);
        input.put(meetingUuid, "meeting_uuid");
        enqueue(context, "upload-".concat(meetingUuid), 0, UploadWorker.class, input.build());
    }

    private static void enqueue(Context context, String name, int policy, Class worker, InputData input) {
        RequestBuilder builder = new OneTimeRequestBuilder(worker);
        builder.spec.input = input;
        builder.spec.constraints = new WorkConstraints(new ConnectivityRequest(null), 2, false, false, false, false,
                -1L, -1L, CollectionUtils.toSet(new LinkedHashSet<>()));
        WorkScheduler.getInstance(context).enqueueUnique(name, policy, (OneTimeRequest) builder.build());
    }

    public static List<TrackedMeeting> getTrackedMeetings(Context context) {
        ArrayList<TrackedMeeting> meetings = new ArrayList<>();
        for (MeetingReminder reminder : AppHelpers.loadReminders(context)) {
            meetings.add(new TrackedMeeting(reminder.uuid));
        }
        return meetings;
    }

    public static List listOf(Object[] items) {
        return Arrays.asList(items);
    }
}
