/*
 * Case-insensitive equality where two nulls match and null never matches a string.
 */
package unnamed;

public final class StringMatching {
    private StringMatching() {}

    public static boolean matchesIgnoreCase(String a, String b) {
        return a == null ? b == null : a.equalsIgnoreCase(b);
    }
}
