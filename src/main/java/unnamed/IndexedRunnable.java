package unnamed;

/** Runs a deferred action; 14 is the tile's tap, carried out after the device is unlocked. */
public final class IndexedRunnable implements Runnable {
    public final Object target;
    public final int kind;

    public IndexedRunnable(Object target, int kind) {
        this.target = target;
        this.kind = kind;
    }

    @Override
    public void run() {
        if (kind == 14) {
            ((TileClickAction) target).execute();
        }
    }
}
