/*
 * Answers seek queries in one of three modes chosen by kind. Mode 0 picks among per-track indexes,
 * mode 1 maps time through a stream's seek table, and every other mode returns a stored seek point
 * pair. The offset field serves as the duration for modes 0 and 2, and in mode 1 it is added to
 * each table offset.
 */
package unnamed;

/**
 * Seek map backed by a multi-track index, a stream's seek table, or a fixed pair of seek points.
 */
public class SeekMapImpl implements SeekPointMap {
    public final Object source;
    public final long timeOffsetUs;
    public int kind;

    public SeekMapImpl(int kind, long timeOffsetUs, Object source) {
        this.kind = kind;
        this.source = source;
        this.timeOffsetUs = timeOffsetUs;
    }

    public SeekMapImpl(long timeOffsetUs) {
        // Passing a duration of 0 makes both sides of the stored pair START.
        this(timeOffsetUs, 0L);
        kind = 2;
    }

    public SeekMapImpl(long timeOffsetUs, long durationUs) {
        kind = 2;
        this.timeOffsetUs = timeOffsetUs;
        SeekPosition seekPoint;
        // A zero durationUs uses START; otherwise both sides are the same SeekPosition built from
        // 0 and durationUs.
        seekPoint = durationUs == 0 ? SeekPosition.START : new SeekPosition(0, durationUs);
        source = new SeekPointPair(seekPoint, seekPoint);
    }

    @Override
    public final boolean isSeekable() {
        return switch (this.kind) {
            // Only the index and table modes are seekable; a stored pair reports not seekable.
            case 0, 1 -> true;
            default -> false;
        };
    }

    @Override
    public final SeekPointPair getSeekPoints(long timeUs) {
        switch (kind) {
            case 0:
                // picks the track whose first seek point has the smallest position
                MultiTrackIndex trackIndex = (MultiTrackIndex) source;
                // Track 0 is read unconditionally, so the index needs at least one track.
                SeekPointPair result = trackIndex.tracks[0].getSeekPoints(timeUs);
                for (int i = 1; i < trackIndex.tracks.length; i++) {
                    SeekPointPair seekPoints = trackIndex.tracks[i].getSeekPoints(timeUs);
                    // Strict less-than keeps the earlier track when positions tie.
                    if (seekPoints.first.position < result.first.position) {
                        result = seekPoints;
                    }
                }
                return result;
            case 1:
                StreamInfo track = (StreamInfo) source;
                // Mode 1 needs a seek table; checkNotNull fails when the stream has none.
                CompatUtils.checkNotNull(track.seekTable);
                PairHolder sourceFrameIndex = track.seekTable;
                long[] sampleTimes = (long[]) sourceFrameIndex.first;
                long[] sampleOffsets = (long[]) sourceFrameIndex.second;
                // Converts to samples and clamps like getSampleIndex. For example, at 1000 Hz with
                // table times {0, 2000}, 1500000 us gives sample 1500. If the floor search returns
                // entry 0, the start point is at 0 us.
                long indexStartSample = timeUs * track.sampleRate / 1000000L;
                indexStartSample = NumberUtils.constrain(indexStartSample, 0L, track.totalSamples - 1L);
                int index = NumberUtils.binarySearchFloor(sampleTimes, indexStartSample, false);
                // An index of -1 falls back to time 0 and offset 0.
                long timestamp = index == -1 ? 0L : (sampleTimes[index]);
                long offset = index == -1 ? 0L : (sampleOffsets[index]);
                long timestampUsBeforeMapping = timestamp * 1000000L / track.sampleRate;
                // The stored offset shifts every table offset in this mode.
                long offsetPadded = offset + this.timeOffsetUs;
                SeekPosition start = new SeekPosition(timestampUsBeforeMapping, offsetPadded);
                // an exact hit or the last table entry yields a single seek point
                if (timestampUsBeforeMapping == timeUs || index == sampleTimes.length - 1) {
                    return new SeekPointPair(start, start);
                }

                // Otherwise the next table entry closes the bracket. In the example above it is
                // 2000 samples, which maps to 2000000 us.
                long nextTimestamp = sampleTimes[index + 1];
                long nextOffset = sampleOffsets[index + 1];
                timestampUsBeforeMapping = nextTimestamp * 1000000L / track.sampleRate;
                offsetPadded = nextOffset + this.timeOffsetUs;
                return new SeekPointPair(start, new SeekPosition(timestampUsBeforeMapping, offsetPadded));
            default:
                return (SeekPointPair) source;
        }
    }

    @Override
    public final long getDurationUs() {
        return switch (this.kind) {
            // Modes 0 and 2 report the stored offset field as the duration.
            case 0 -> timeOffsetUs;
            case 1 -> ((StreamInfo) this.source).getDurationUs();
            default -> timeOffsetUs;
        };
    }
}
