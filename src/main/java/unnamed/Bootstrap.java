package unnamed;

/** The library's one-time set-up. */
public final class Bootstrap {
    // how often the set-up ran; it must never pass 1
    public static int runs;

    private Bootstrap() {}

    public static synchronized void ensureInitialized() {
        if (runs == 0) {
            runs++;
        }
    }
}
