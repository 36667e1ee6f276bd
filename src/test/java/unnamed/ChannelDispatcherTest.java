/*
 * Tests ChannelDispatcher, which is built from a target object and an int kind and forwards calls
 * to that target. The calls cover creating renderers, matching codecs, passing on cues and
 * subtitle samples, dispatching player events, clamping a sample index and answering key events.
 * seen records what each callback receives.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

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

    @Test
    public void hostRendererLast() {
        PlaybackRenderer[] renderers = new ChannelDispatcher(new PlaybackHost(null), 0)
                .createRenderers(null, null, null, null, null);
        // The host renderer must come after all the others.
        assertTrue(renderers[renderers.length - 1] instanceof HostRenderer);
    }

    @Test
    public void matchPackage() {
        ChannelDispatcher dispatcher = new ChannelDispatcher(new TrackFormat("audio/eac3-joc"), 0);
        // An "audio/eac3-joc" track gets 1 for an eac3 codec and 0 for an ac3 one.
        assertEquals(1, dispatcher.matchPackage(new CodecInfo("c", "audio/eac3")));
        assertEquals(0, dispatcher.matchPackage(new CodecInfo("c", "audio/ac3")));
    }

    @Test
    public void cuesToSink() {
        // Kind 1 hands the argument to the sink, even when it is null.
        new ChannelDispatcher((CuesSink) seen::add, 1).accept(null);
        assertEquals(1, seen.size());
    }

    @Test
    public void samplesBeforeSeekKeptNotOutput() {
        SubtitleSampleBuffer buffer = new SubtitleSampleBuffer(100, seen::add);
        // A sample at time 50, before the buffer's 100, is stored but not passed on. The one at
        // 100 is both stored and passed on.
        new ChannelDispatcher(buffer, 23).accept(new TimedCues(List.of(), 50, 1));
        new ChannelDispatcher(buffer, 23).accept(new TimedCues(List.of(), 100, 1));
        assertEquals(List.of(buffer.samples.get(1)), seen);
        assertEquals(2, buffer.samples.size());
    }

    @Test
    public void dispatchEachKind() {
        MetricsListener metrics = new MetricsListener();
        new ChannelDispatcher(new DecoderStats(2, 3), 2).dispatch(metrics);
        new ChannelDispatcher(new PlaybackError("e"), 3).dispatch(metrics);
        new ChannelDispatcher(new LoadData(4), 5).dispatch(metrics);
        // Kinds 2, 3 and 5 fill in dropped and played frames, the load data type and the pending
        // error.
        assertArrayEquals(new long[] {2, 3, 4},
                new long[] {metrics.droppedFrames, metrics.playedFrames, metrics.loadDataType});
        assertNotNull(metrics.pendingError);
        MediaMetadataInfo metadata = new MediaMetadataInfo();
        List<Object> want = List.of(metadata, new AudioConfig(), new DeviceDetails(), metadata, new MediaDetails(), List.of());
        // Each kind is paired with the entry at the same index in want. The proxy records the
        // first argument of whatever listener method is called.
        int[] kinds = {9, 10, 11, 12, 13, 0};
        Object listener = Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class[] {PlayerEventListener.class}, (proxy, method, args) -> seen.add(args[0]));
        for (int i = 0; i < kinds.length; i++) {
            // Kind 12 is given a PlayerListener, not the metadata, and must pass on the metadata
            // held in its PlayerState.
            Object target = i == 3 ? new PlayerListener(new PlayerState(metadata)) : want.get(i);
            new ChannelDispatcher(target, kinds[i]).dispatch(listener);
        }
        assertEquals(want, seen);
    }

    @Test
    public void sampleIndexClamped() {
        ChannelDispatcher dispatcher = new ChannelDispatcher(new StreamInfo(44100, 100000, null), 0);
        // 9000000 is clamped to 99999, one below the 100000 samples.
        assertEquals(99999, dispatcher.getSampleIndex(9000000));
    }

    boolean handled(Object reply) {
        ChannelDispatcher callback = new ChannelDispatcher((KeyEventCallback) seen::add, 0);
        // The outer dispatcher passes the reply to the inner one, which hands the resulting
        // Boolean to the callback; remove(0) takes that value.
        new ChannelDispatcher(callback, 0).onKeyEventReply(reply);
        return (Boolean) seen.remove(0);
    }

    @Test
    public void keyReplyNullOrBadJsonUnhandled() throws Exception {
        // org.json accepts the unquoted key. A null reply, or a handled value that is not a
        // boolean such as 0.5, counts as unhandled.
        assertTrue(handled(new JSONObject("{handled:true}")));
        assertFalse(handled(null));
        assertFalse(handled(new JSONObject("{handled:0.5}")));
    }
}
