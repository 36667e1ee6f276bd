package unnamed;

import java.util.regex.Matcher;

/** A successful find: the matcher, positioned on the match, and the text it searched. */
public final class RegexMatch {
    public final Matcher matcher;
    public final CharSequence input;

    public RegexMatch(Matcher matcher, CharSequence input) {
        this.matcher = matcher;
        this.input = input;
    }
}
