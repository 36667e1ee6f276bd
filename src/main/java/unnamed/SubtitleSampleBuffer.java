package unnamed;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps a subtitle track's samples and hands those it is told to output on downstream. The seek
 * time is -9223372036854775807L when unset.
 */
public final class SubtitleSampleBuffer {
    public final List<SubtitleSample> samples = new ArrayList<>();
    public final long seekTimeUs;
    public final ObjectConsumer downstream;

    public SubtitleSampleBuffer(long seekTimeUs, ObjectConsumer downstream) {
        this.seekTimeUs = seekTimeUs;
        this.downstream = downstream;
    }

    public void output(SubtitleSample sample) {
        downstream.accept(sample);
    }
}
