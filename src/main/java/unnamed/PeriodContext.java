package unnamed;

/** Scratch holders that timeline lookups fill, kept so that a lookup allocates nothing. */
public final class PeriodContext {
    public final PeriodData periodData = new PeriodData();
    public final PeriodInfo period = new PeriodInfo();
}
