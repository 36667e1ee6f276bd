package unnamed;

import static org.junit.Assert.*;

import android.database.sqlite.*;
import android.media.*;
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
    final MediaFormat format = MediaFormat.createAudioFormat("audio/raw", 8000, 1);

    @Implements(MediaCodec.class)
    public static class Counting extends ShadowMediaCodec {
        static int released;

        @Implementation protected void native_release() { released++; }
    }

    CodecAdapterConfig config() {
        return new CodecAdapterConfig(new CodecInfo("c", "audio/raw"), format, null, null);
    }

    @Test public void adapterHoldsStartedCodec() throws Exception {
        assertEquals(0, ((SynchronousCodecAdapter) f.createAdapter(config())).codec.dequeueInputBuffer(0));
    }

    @Test public void codecReleasedWhenConfigureFails() {
        format.setString(MediaFormat.KEY_AUDIO_SESSION_ID, "not a number");
        Counting.released = 0;
        assertThrows(IllegalArgumentException.class, () -> f.createAdapter(config()));
        assertEquals(1, Counting.released);
    }

    @Test public void codecListAndFeatures() {
        ShadowMediaCodecList.addCodec(MediaCodecInfoBuilder.newBuilder().setName("c").setCapabilities(
                MediaCodecInfoBuilder.CodecCapabilitiesBuilder.newBuilder().setMediaFormat(format).build()).build());
        assertEquals("c", f.getCodecInfoAt(f.getCodecCount() - 1).getName());
        assertTrue(f.isFeatureSupported("secure-playback", "video/avc", null));
    }

    @Test public void createOpensDatabase() {
        DatabaseHelperCallback cb = new DatabaseHelperCallback(3) {
            public void onCreate(SQLiteDatabase db) { db.execSQL("create table t(x)"); }

            public void onUpgrade(SQLiteDatabase db, int from, int to) {}
        };
        SQLiteDatabase db = ((SQLiteOpenHelper) f.create(new DatabaseHelperConfig(
                RuntimeEnvironment.getApplication(), "d", cb, true, false))).getWritableDatabase();
        db.execSQL("insert into t values(1)");
        assertEquals(3, db.getVersion());
    }

    @Test public void loadAsksSntpOnce() throws Exception {
        Util.initialized = false;
        try (SntpStandIn s = new SntpStandIn(0, () -> System.currentTimeMillis() + 60000)) {
            System.setProperty("raavi.ntp.server", "127.0.0.1:" + s.getPort());
            f.load();
        }
        assertEquals(60000, Util.offsetMs, 1000);
        f.load(); // not asked again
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
