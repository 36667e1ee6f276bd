package unnamed;

/** The periods a window spans, filled in by oz0.n; reused, hence not final. */
public final class PeriodData {
    public int firstIndex;
    public int lastIndex;
}
