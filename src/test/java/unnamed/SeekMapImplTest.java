package unnamed;

import static org.junit.Assert.*;

import org.junit.Test;

public class SeekMapImplTest {
    // 1000 Hz; table: samples 1000, 3000 at bytes 100, 300; offset 7
    static void seek(long us, long... want) {
        PairHolder t = new PairHolder(new long[] {1000, 3000}, new long[] {100, 300});
        SeekPointPair p = new SeekMapImpl(1, 7, new StreamInfo(1000, 10000, t)).getSeekPoints(us);
        assertArrayEquals(want, new long[] {p.first.timeUs, p.first.position, p.second.timeUs, p.second.position});
    }

    @Test public void multiTrackLowestPosition() {
        MultiTrackIndex i = new MultiTrackIndex(new SeekMapImpl(9, 50), new SeekMapImpl(9, 20));
        assertEquals(20, new SeekMapImpl(0, 0, i).getSeekPoints(5).first.position);
    }

    @Test public void tableExactHit() { seek(1000000, 1000000, 107, 1000000, 107); }

    @Test public void tableBeforeFirst() { seek(500000, 0, 7, 1000000, 107); }

    @Test public void tableLastEntry() { seek(9000000, 3000000, 307, 3000000, 307); }
}
