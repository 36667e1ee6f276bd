/*
 * One shared immutable empty Set; adding to it throws.
 */
package unnamed;

import java.util.Collections;
import java.util.Set;

public final class EmptySets {
    public static final Set INSTANCE = Collections.emptySet();

    private EmptySets() {}
}
