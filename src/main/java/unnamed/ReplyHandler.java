package unnamed;

/** Takes the other side's reply to a key event. */
public interface ReplyHandler {
    void onKeyEventReply(Object reply);
}
