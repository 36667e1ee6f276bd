package unnamed;

/** A stream that can only be read from its start; durationUs is -9223372036854775807L if unknown. */
public final class UnseekableMapping implements SeekMapping {
    public final long durationUs;

    public UnseekableMapping(long durationUs) {
        this.durationUs = durationUs;
    }
}
