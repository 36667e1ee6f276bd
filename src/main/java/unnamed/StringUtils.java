/*
 * String helpers: splitting at any of several delimiter chars, and joining two strings.
 */
package unnamed;

import java.util.ArrayList;
import java.util.List;

public final class StringUtils {
    private StringUtils() {}

    /** Splits at each of the delimiters, keeping empty parts. */
    public static List<String> split(String s, char[] delimiters) {
        ArrayList<String> parts = new ArrayList<>();
        int start = 0;
        for (int i = 0; i < s.length(); i++) {
            // E.g. "a,,b" with ',' gives "a", "", "b"; an empty string gives one empty part.
            if (new String(delimiters).indexOf(s.charAt(i)) >= 0) {
                parts.add(s.substring(start, i));
                start = i + 1;
            }
        }
        parts.add(s.substring(start));
        return parts;
    }

    public static String concat(String a, String b) {
        // A null side becomes "null" through Java string concatenation.
        return a + b;
    }
}
