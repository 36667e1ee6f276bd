package unnamed;

/** The big-text style: the whole text shows when the notification is expanded. */
public final class ExpandedTextStyle {
    public CharSequence bigText;

    /** Both arguments are the defaults of the style's generated constructor; none is stored. */
    public ExpandedTextStyle(int defaults, boolean marker) {}
}
