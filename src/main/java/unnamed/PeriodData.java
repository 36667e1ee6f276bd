package unnamed;

/** The periods a window spans, filled in by Timeline.getWindow; reused, hence not final. */
public final class PeriodData {
    public int firstIndex;
    public int lastIndex;
}
