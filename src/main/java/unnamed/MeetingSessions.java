package unnamed;

import android.content.Context;
import android.content.SharedPreferences;

import org.json.JSONObject;

/** The server meetings of local recordings, kept in raavi_pending_meetings until uploaded. */
public final class MeetingSessions {
    public static final MeetingSessions INSTANCE = new MeetingSessions();

    private MeetingSessions() {}

    /**
     * The stored server uuid of a pending meeting; a pending meeting without one is created on
     * the server first. Without a pending entry the uuid is already the server's.
     */
    public synchronized String fetchServerUuid(Context context, MeetingApiClient client, String uuid) throws Exception {
        SharedPreferences prefs = context.getSharedPreferences("raavi_pending_meetings", Context.MODE_PRIVATE);
        String pending = prefs.getString(uuid, null);
        if (pending == null) return uuid;
        JSONObject data = new JSONObject(pending);
        String sid = data.optString("server_uuid");
        if (sid.length() > 0) return sid;
        sid = client.createMeeting(data.getString("client_ref"),
                data.has("title") ? data.getString("title") : null,
                data.has("template_id") ? data.getString("template_id") : null);
        prefs.edit().putString(uuid, data.put("server_uuid", sid).toString()).commit();
        return sid;
    }

    public synchronized void clearMeeting(Context context, String uuid) {
        context.getSharedPreferences("raavi_pending_meetings", Context.MODE_PRIVATE).edit().remove(uuid).commit();
    }
}
