package unnamed;

/** A period's window, filled in by oz0.f; reused, hence not final. */
public final class PeriodInfo {
    public int ownerIndex;
}
