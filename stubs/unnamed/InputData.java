package unnamed;

import java.util.Map;

/** Stand-in for WorkManager's Data: a work request's input values. */
public final class InputData {
    public final Map<String, Object> values;

    public InputData(Map<String, Object> values) {
        this.values = values;
    }

    public String getString(String key) {
        Object value = values.get(key);
        return value instanceof String ? (String) value : null;
    }
}
