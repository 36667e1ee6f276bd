/*
 * Keeps the meeting calendar in the raavi_reminders preferences. saveCalendar stores the JSON it
 * is given and re-arms the reminders, loadReminders turns the stored meetings back into
 * MeetingReminder objects, and remindersEnabled reads the on/off switch. The last two helpers
 * freeze a ListBuilder and build an intent naming the TrustedEntry component.
 */
package unnamed;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class AppHelpers {
    private AppHelpers() {}

    /**
     * Stores the upcoming calendar in raavi_reminders (connection flags, the meetings, the ids of
     * those a bot should join) and re-arms the reminders for it.
     */
    public static void saveCalendar(Context context, JSONObject data) throws JSONException {
        JSONArray meetings = data.optJSONArray("meetings");
        // A missing meetings array is stored as an empty one, so a later load reads valid JSON and
        // yields no reminders.
        if (meetings == null) meetings = new JSONArray();
        // Insertion order is kept, and a uuid listed twice is stored once.
        LinkedHashSet<String> botExpected = new LinkedHashSet<>();
        for (int i = 0; i < meetings.length(); i++) {
            JSONObject meeting = meetings.getJSONObject(i);
            if (meeting.optBoolean("bot_expected")) botExpected.add(meeting.getString("uuid"));
        }
        // commit writes synchronously, so the new values are saved before the reschedule below
        // runs.
        context.getSharedPreferences("raavi_reminders", Context.MODE_PRIVATE).edit()
                .putBoolean("connected", data.optBoolean("connected"))
                .putBoolean("needs_reconnect", data.optBoolean("needs_reconnect"))
                .putString("meetings", meetings.toString())
                .putStringSet("bot_expected", botExpected)
                .commit();
        Reminders.reschedule(context);
    }

    /** The stored meetings; none when nothing or nothing readable is stored. */
    public static List<MeetingReminder> loadReminders(Context context) {
        ArrayList<MeetingReminder> reminders = new ArrayList<>();
        String stored = context.getSharedPreferences("raavi_reminders", Context.MODE_PRIVATE).getString("meetings", null);
        if (stored == null) return reminders;
        try {
            JSONArray meetings = new JSONArray(stored);
            for (int i = 0; i < meetings.length(); i++) {
                JSONObject m = meetings.getJSONObject(i);
                // title and end_ms may be JSON null and then become Java null. uuid and start_ms
                // are required, and a missing one throws JSONException.
                reminders.add(new MeetingReminder(m.getString("uuid"),
                        m.isNull("title") ? null : m.getString("title"),
                        m.getLong("start_ms"),
                        m.isNull("end_ms") ? null : m.getLong("end_ms"),
                        m.optBoolean("in_person"),
                        m.optBoolean("suppressed")));
            }
        } catch (JSONException e) {
            // One bad entry discards the whole list, not just that entry, so callers get either
            // all meetings or none.
            reminders.clear();
        }
        return reminders;
    }

    public static boolean remindersEnabled(Context context) {
        // Reminders count as on until the setting has been stored.
        return context.getSharedPreferences("raavi_reminders", Context.MODE_PRIVATE).getBoolean("enabled", true);
    }

    /** Freezes the list: it is read only from here on. */
    public static ListBuilder buildList(ListBuilder builder) {
        builder.readOnly = true;
        return builder;
    }

    /** The only entry whose launch actions MainActivity honours. */
    public static Intent trustedEntryIntent(Context context) {
        return new Intent().setComponent(new ComponentName(context, "team.raavi.app.TrustedEntry"));
    }
}
