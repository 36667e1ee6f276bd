package unnamed;

/** A key and its value, as handed to Maps.mapOf and the work input builder. */
public final class KeyValue {
    public final Object first;
    public final Object second;

    public KeyValue(Object first, Object second) {
        this.first = first;
        this.second = second;
    }
}
