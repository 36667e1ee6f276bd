package unnamed;

/**
 * A stream's sample rate, length in samples, and seek table: first the sample numbers, second
 * their byte offsets (two long[] of one length, ascending).
 */
public final class StreamInfo {
    public final int sampleRate;
    public final long totalSamples;
    public final PairHolder seekTable;

    public StreamInfo(int sampleRate, long totalSamples, PairHolder seekTable) {
        this.sampleRate = sampleRate;
        this.totalSamples = totalSamples;
        this.seekTable = seekTable;
    }

    public long getDurationUs() {
        return totalSamples * 1000000L / sampleRate;
    }
}
