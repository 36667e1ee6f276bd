package unnamed;

import static org.junit.Assert.*;

import android.database.sqlite.*;
import android.media.*;
import java.nio.ByteBuffer;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.*;
import org.robolectric.shadows.*;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = MediaCodecAdapterFactoryTest.Counting.class)
public class MediaCodecAdapterFactoryTest {
    final MediaCodecAdapterFactory f = new MediaCodecAdapterFactory(0);

    @Implements(MediaCodec.class)
    public static class Counting extends ShadowMediaCodec {
        static int released;

        @Implementation protected void native_release() { released++; }
    }

    static CodecAdapterConfig config(String codec) {
        MediaFormat format = MediaFormat.createAudioFormat("audio/raw", 8000, 1);
        return new CodecAdapterConfig(new CodecInfo(codec, "audio/raw"), format, null, null);
    }

    @Test public void adapterHoldsStartedCodec() throws Exception {
        assertEquals(0, ((SynchronousCodecAdapter) f.createAdapter(config("ok"))).codec.dequeueInputBuffer(0));
    }

    @Test public void codecReleasedWhenConfigureFails() {
        ShadowMediaCodec.addDecoder("bad", new ShadowMediaCodec.CodecConfig(8, 8, new ShadowMediaCodec.CodecConfig.Codec() {
            public void process(ByteBuffer in, ByteBuffer out) {}

            public void onConfigured(MediaFormat m, android.view.Surface s, MediaCrypto c, int flags) {
                throw new IllegalStateException();
            }
        }));
        Counting.released = 0;
        assertThrows(IllegalStateException.class, () -> f.createAdapter(config("bad")));
        assertEquals(1, Counting.released);
    }

    @Test public void codecListAndFeatures() {
        ShadowMediaCodecList.addCodec(MediaCodecInfoBuilder.newBuilder().setName("c").build());
        assertEquals("c", f.getCodecInfoAt(f.getCodecCount() - 1).getName());
        assertTrue(f.isFeatureSupported("secure-playback", "video/avc", null));
        assertFalse(f.isFeatureSupported("secure-playback", "video/hevc", null));
    }

    @Test public void createOpensDatabase() {
        DatabaseHelperCallback cb = new DatabaseHelperCallback(3) {
            public void onCreate(SQLiteDatabase db) { db.execSQL("create table t(x)"); }

            public void onUpgrade(SQLiteDatabase db, int from, int to) {}
        };
        DatabaseHelperConfig c = new DatabaseHelperConfig(RuntimeEnvironment.getApplication(), "d", cb, true, false);
        SQLiteDatabase db = ((SQLiteOpenHelper) f.create(c)).getWritableDatabase();
        db.execSQL("insert into t values(1)");
        assertEquals(3, db.getVersion());
        assertTrue(db.getPath().contains("no_backup"));
    }

    @Test public void loadAsksSntpOnce() throws Exception {
        Util.initialized = false;
        try (SntpStandIn s = new SntpStandIn(0, () -> System.currentTimeMillis() + 60000)) {
            System.setProperty("raavi.ntp.server", "127.0.0.1:" + s.getPort());
            f.load();
        }
        assertEquals(60000, Util.offsetMs, 1000);
        f.load(); // the server is gone: not asked again
    }

    @Test public void resultLoggedByKind() {
        Throwable t = new Throwable();
        new MediaCodecAdapterFactory(13).onResultReceived(7, t);
        f.onResultReceived(7, t);
        assertSame(t, ShadowLog.getLogsForTag("ProfileInstaller").get(0).throwable);
    }

    @Test public void viewModelCreates() {
        assertNotNull(f.create(BasicViewModel.class, null));
        assertThrows(UnsupportedOperationException.class, () -> f.create(BasicViewModel.class));
    }
}
