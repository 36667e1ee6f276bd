package unnamed;

public final class StringChecks {
    private StringChecks() {}

    /** True for null, empty or white space only. */
    public static boolean isBlank(CharSequence s) {
        return s == null || s.toString().trim().isEmpty();
    }
}
