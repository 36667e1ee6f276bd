package unnamed;

/** Told whether the other side handled a key event. */
public interface KeyEventCallback {
    void onHandled(boolean handled);
}
