package unnamed;

import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;

/** Stand-in for the WorkManager runtime's set helper: a read-only copy. */
public final class CollectionUtils {
    private CollectionUtils() {}

    public static Set toSet(Set items) {
        return Collections.unmodifiableSet(new LinkedHashSet<>(items));
    }
}
