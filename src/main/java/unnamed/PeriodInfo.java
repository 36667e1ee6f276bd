package unnamed;

/** A period's window, filled in by Timeline.getPeriod; reused, hence not final. */
public final class PeriodInfo {
    public int ownerIndex;
}
