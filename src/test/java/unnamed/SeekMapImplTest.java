/*
 * Checks the seek points SeekMapImpl gives from a multi-track index and from a sample table.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class SeekMapImplTest {
    // 1000 Hz; table: samples 1000, 3000 at bytes 100, 300; offset 7
    static void seek(long timeUs, long... want) {
        PairHolder table = new PairHolder(new long[] {1000, 3000}, new long[] {100, 300});
        SeekPointPair points = new SeekMapImpl(1, 7, new StreamInfo(1000, 10000, table)).getSeekPoints(timeUs);
        assertArrayEquals(want, new long[] {points.first.timeUs, points.first.position,
                points.second.timeUs, points.second.position});
    }

    @Test
    public void multiTrackLowestPosition() {
        MultiTrackIndex index = new MultiTrackIndex(new SeekMapImpl(9, 50), new SeekMapImpl(9, 20));
        assertEquals(20, new SeekMapImpl(0, 0, index).getSeekPoints(5).first.position);
    }

    @Test
    public void tableExactHit() {
        // Sample 1000 at 1000 Hz is 1000000 us; byte 100 plus offset 7 is 107, given twice for an
        // exact hit.
        seek(1000000, 1000000, 107, 1000000, 107);
    }

    @Test
    public void tableBeforeFirst() {
        // Before the first entry the lower point is time 0 at the offset alone, 7.
        seek(500000, 0, 7, 1000000, 107);
    }

    @Test
    public void tableLastEntry() {
        // At 9 s, past the last entry at 3 s, both points are that last entry.
        seek(9000000, 3000000, 307, 3000000, 307);
    }
}
