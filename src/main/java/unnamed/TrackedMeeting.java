package unnamed;

/** A meeting of the stored calendar that may have work of its own queued. */
public final class TrackedMeeting {
    public final String uuid;

    public TrackedMeeting(String uuid) {
        this.uuid = uuid;
    }
}
