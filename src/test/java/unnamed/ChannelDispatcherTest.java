package unnamed;

import static org.junit.Assert.*;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ChannelDispatcherTest {
    final List<Object> seen = new ArrayList<>();

    @Test public void hostRendererLast() {
        PlaybackHost h = new PlaybackHost(null);
        PlaybackRenderer[] r = new ChannelDispatcher(h, 0).createRenderers(null, null, null, null, null);
        assertSame(h, ((HostRenderer) r[r.length - 1]).host);
    }

    @Test public void matchPackage() {
        ChannelDispatcher d = new ChannelDispatcher(new TrackFormat("audio/eac3-joc"), 0);
        assertEquals(1, d.matchPackage(new CodecInfo("c", "audio/eac3")));
        assertEquals(0, d.matchPackage(new CodecInfo("c", "audio/ac3")));
    }

    @Test public void cuesToSink() {
        new ChannelDispatcher((CuesSink) seen::add, 1).accept(null);
        assertEquals(1, seen.size());
    }

    @Test public void samplesBeforeSeekKeptNotOutput() {
        SubtitleSampleBuffer b = new SubtitleSampleBuffer(100, seen::add);
        new ChannelDispatcher(b, 23).accept(new TimedCues(List.of(), 50, 1));
        new ChannelDispatcher(b, 23).accept(new TimedCues(List.of(), 100, 1));
        assertEquals(List.of(b.samples.get(1)), seen);
        assertEquals(2, b.samples.size());
    }

    @Test public void dispatchEachKind() {
        MetricsListener m = new MetricsListener();
        new ChannelDispatcher(new DecoderStats(2, 3), 2).dispatch(m);
        new ChannelDispatcher(new PlaybackError("e"), 3).dispatch(m);
        new ChannelDispatcher(null, null, new LoadData(4), null, true).dispatch(m);
        assertArrayEquals(new long[] {2, 3, 4}, new long[] {m.droppedFrames, m.playedFrames, m.loadDataType});
        assertNotNull(m.pendingError);
        MediaMetadataInfo md = new MediaMetadataInfo();
        List<Object> want = List.of(md, new AudioConfig(), new DeviceDetails(), md, new MediaDetails(), List.of());
        int[] kinds = {9, 10, 11, 12, 13, 0};
        for (int i = 0; i < 6; i++) {
            Object t = i == 3 ? new PlayerListener(new PlayerState(md)) : want.get(i);
            new ChannelDispatcher(t, kinds[i]).dispatch(Proxy.newProxyInstance(getClass().getClassLoader(),
                    new Class[] {PlayerEventListener.class}, (p, method, a) -> seen.add(a[0])));
        }
        assertEquals(want, seen);
    }

    @Test public void sampleIndexClamped() {
        ChannelDispatcher d = new ChannelDispatcher(new StreamInfo(44100, 100000, null), 0);
        assertEquals(99999, d.getSampleIndex(9000000));
    }

    boolean handled(Object reply) {
        new ChannelDispatcher(new ChannelDispatcher((KeyEventCallback) seen::add, 0), 0).onKeyEventReply(reply);
        return (Boolean) seen.remove(0);
    }

    @Test public void keyReplyNullOrBadJsonUnhandled() throws Exception {
        assertTrue(handled(new JSONObject("{handled:true}")));
        assertFalse(handled(null));
        assertFalse(handled(new JSONObject("{handled:0.5}")));
    }
}
