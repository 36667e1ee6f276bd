package unnamed;

/** Identifies a media period of a timeline; it is an ad when it has an ad group. */
public final class MediaPeriodId {
    /** The uid of the period. */
    public final Object periodUid;
    /** The ad group, or -1 for content. */
    public final int adGroupIndex;
    /** The ad's index in its group. */
    public final int adIndexInAdGroup;
    /** The window sequence number. */
    public final long windowSequenceNumber;
    /** For content, the next ad group to play, or -1 when none follows. */
    public final int nextAdGroupIndex;

    public MediaPeriodId(Object periodUid, int adGroupIndex, int adIndexInAdGroup, long windowSequenceNumber,
            int nextAdGroupIndex) {
        this.periodUid = periodUid;
        this.adGroupIndex = adGroupIndex;
        this.adIndexInAdGroup = adIndexInAdGroup;
        this.windowSequenceNumber = windowSequenceNumber;
        this.nextAdGroupIndex = nextAdGroupIndex;
    }

    public boolean isAd() {
        return adGroupIndex != -1;
    }
}
