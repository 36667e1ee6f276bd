package unnamed;

/** An upcoming calendar meeting that may be reminded of. */
public final class MeetingReminder {
    public final String uuid;
    public final String title;
    public final long startMillis;
    /** Null when the calendar gives no end. */
    public final Long endMillis;
    public final boolean inPerson;
    public final boolean suppressed;

    public MeetingReminder(String uuid, String title, long startMillis, Long endMillis, boolean inPerson, boolean suppressed) {
        this.uuid = uuid;
        this.title = title;
        this.startMillis = startMillis;
        this.endMillis = endMillis;
        this.inPerson = inPerson;
        this.suppressed = suppressed;
    }

    /** One key per meeting and start, so a moved meeting is reminded of again. */
    public String key() {
        return uuid + "@" + startMillis;
    }

    public int notificationId() {
        return ("reminder:" + key()).hashCode();
    }
}
