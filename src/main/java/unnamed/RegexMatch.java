package unnamed;

/** A successful find: the matcher, positioned on the match, and the text it searched. */
public final class RegexMatch {
    public final Object matcher;
    public final CharSequence input;

    public RegexMatch(Object matcher, CharSequence input) {
        this.matcher = matcher;
        this.input = input;
    }
}
