package unnamed;

/** Identifies a media period of a timeline; it is an ad when it has an ad group. */
public final class re0 {
    /** The uid of the period. */
    public final Object a;
    /** The ad group, or -1 for content. */
    public final int b;
    /** The ad's index in its group. */
    public final int c;
    /** The window sequence number. */
    public final long d;
    /** For content, the next ad group to play, or -1 when none follows. */
    public final int e;

    public re0(Object a, int b, int c, long d, int e) {
        this.a = a;
        this.b = b;
        this.c = c;
        this.d = d;
        this.e = e;
    }

    public boolean b() {
        return b != -1;
    }
}
