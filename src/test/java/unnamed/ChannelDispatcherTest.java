package unnamed;

import static org.junit.Assert.*;

import java.lang.reflect.Proxy;
import java.util.*;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ChannelDispatcherTest {
    final List<Object> seen = new ArrayList<>();

    static ChannelDispatcher cd(Object t, int kind) {
        return new ChannelDispatcher(t, kind);
    }

    @Test public void hostRendererLast() {
        PlaybackRenderer[] r = cd(new PlaybackHost(null), 0).createRenderers(null, null, null, null, null);
        assertTrue(r[r.length - 1] instanceof HostRenderer);
    }

    @Test public void matchPackage() {
        ChannelDispatcher d = cd(new TrackFormat("audio/eac3-joc"), 0);
        assertEquals(1, d.matchPackage(new CodecInfo("c", "audio/eac3")));
        assertEquals(0, d.matchPackage(new CodecInfo("c", "audio/ac3")));
    }

    @Test public void cuesToSink() {
        cd((CuesSink) seen::add, 1).accept(null);
        assertEquals(1, seen.size());
    }

    @Test public void samplesBeforeSeekKeptNotOutput() {
        SubtitleSampleBuffer b = new SubtitleSampleBuffer(100, seen::add);
        cd(b, 23).accept(new TimedCues(List.of(), 50, 1));
        cd(b, 23).accept(new TimedCues(List.of(), 100, 1));
        assertEquals(List.of(b.samples.get(1)), seen);
        assertEquals(2, b.samples.size());
    }

    @Test public void dispatchEachKind() {
        MetricsListener m = new MetricsListener();
        cd(new DecoderStats(2, 3), 2).dispatch(m);
        cd(new PlaybackError("e"), 3).dispatch(m);
        cd(new LoadData(4), 5).dispatch(m);
        assertArrayEquals(new long[] {2, 3, 4}, new long[] {m.droppedFrames, m.playedFrames, m.loadDataType});
        assertNotNull(m.pendingError);
        MediaMetadataInfo md = new MediaMetadataInfo();
        List<Object> want = List.of(md, new AudioConfig(), new DeviceDetails(), md, new MediaDetails(), List.of());
        int[] kinds = {9, 10, 11, 12, 13, 0};
        for (int i = 0; i < 6; i++) {
            cd(i == 3 ? new PlayerListener(new PlayerState(md)) : want.get(i), kinds[i]).dispatch(Proxy.newProxyInstance(
                    getClass().getClassLoader(), new Class[] {PlayerEventListener.class}, (p, x, a) -> seen.add(a[0])));
        }
        assertEquals(want, seen);
    }

    @Test public void sampleIndexClamped() {
        assertEquals(99999, cd(new StreamInfo(44100, 100000, null), 0).getSampleIndex(9000000));
    }

    boolean handled(Object reply) {
        cd(cd((KeyEventCallback) seen::add, 0), 0).onKeyEventReply(reply);
        return (Boolean) seen.remove(0);
    }

    @Test public void keyReplyNullOrBadJsonUnhandled() throws Exception {
        assertTrue(handled(new JSONObject("{handled:true}")));
        assertFalse(handled(null));
        assertFalse(handled(new JSONObject("{handled:0.5}")));
    }
}
