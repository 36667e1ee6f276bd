package unnamed;

import java.util.Collections;
import java.util.LinkedHashMap;

/** Stand-in for WorkManager's Data.Builder. */
public final class InputDataBuilder {
    private final LinkedHashMap<String, Object> values = new LinkedHashMap<>();

    public InputDataBuilder(int unused) {}

    /** The value comes first, as the generated pair loop passes it. */
    public InputDataBuilder put(Object value, String key) {
        values.put(key, value);
        return this;
    }

    public InputData build() {
        return new InputData(Collections.unmodifiableMap(new LinkedHashMap<>(values)));
    }
}
