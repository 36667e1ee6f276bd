package unnamed;

/** Told each recording state change on the main thread. */
public interface StateListener {
    void onStateChanged(RecorderStatus state);
}
