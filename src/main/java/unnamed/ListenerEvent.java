package unnamed;

/** An event that tells itself to a listener. */
public interface ListenerEvent {
    void dispatch(Object eventListener);
}
