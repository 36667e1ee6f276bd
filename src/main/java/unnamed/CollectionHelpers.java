package unnamed;

import java.util.function.Function;

public final class CollectionHelpers {
    private CollectionHelpers() {}

    /**
     * Joins the items' strings. Each set bit of defaults stands for a parameter left to its
     * default, in order from the separator (bit 0) to the transform (bit 5); 62 gives only the
     * separator.
     */
    public static String joinToString(Iterable items, CharSequence separator, CharSequence prefix,
            CharSequence postfix, Function transform, int defaults) {
        if ((defaults & 1) != 0) separator = ", ";
        if ((defaults & 2) != 0) prefix = "";
        if ((defaults & 4) != 0) postfix = "";
        if ((defaults & 32) != 0) transform = null;
        StringBuilder sb = new StringBuilder(prefix);
        boolean first = true;
        for (Object item : items) {
            if (!first) sb.append(separator);
            first = false;
            sb.append(transform != null ? transform.apply(item) : String.valueOf(item));
        }
        return sb.append(postfix).toString();
    }
}
