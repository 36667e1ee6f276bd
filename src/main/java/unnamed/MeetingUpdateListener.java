/*
 * Callback told the uuid of a meeting that has changed.
 */
package unnamed;

public interface MeetingUpdateListener {
    void onMeetingUpdated(String meetingUuid);
}
