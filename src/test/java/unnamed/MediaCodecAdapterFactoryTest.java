/*
 * Tests the roles of MediaCodecAdapterFactory: it builds codec adapters, reads the codec list and
 * features, opens SQLite helpers, loads a clock offset over SNTP, logs received results and
 * creates view models. The Counting shadow counts native MediaCodec releases, so a test can check
 * that a codec whose configure failed is released.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.media.MediaCodec;
import android.media.MediaFormat;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.MediaCodecInfoBuilder;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaCodec;
import org.robolectric.shadows.ShadowMediaCodecList;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = MediaCodecAdapterFactoryTest.Counting.class)
public class MediaCodecAdapterFactoryTest {
    final MediaCodecAdapterFactory factory = new MediaCodecAdapterFactory(0);
    final MediaFormat format = MediaFormat.createAudioFormat("audio/raw", 8000, 1);

    @Implements(MediaCodec.class)
    public static class Counting extends ShadowMediaCodec {
        /**
         * Static and shared across tests, so each test that reads it resets it first.
         */
        static int released;

        @Implementation
        protected void native_release() {
            released++;
        }
    }

    CodecAdapterConfig config() {
        // Describes codec "c" for raw audio with the shared format; the test that breaks the
        // format changes this config too.
        return new CodecAdapterConfig(new CodecInfo("c", "audio/raw"), format, null, null);
    }

    @Test
    public void adapterHoldsStartedCodec() throws Exception {
        SynchronousCodecAdapter adapter = (SynchronousCodecAdapter) factory.createAdapter(config());
        // The codec is already started, so the first input buffer comes back at index 0.
        assertEquals(0, adapter.codec.dequeueInputBuffer(0));
    }

    @Test
    public void codecReleasedWhenConfigureFails() {
        // A session id that is not a number makes configure throw. The codec must be released
        // exactly once.
        format.setString(MediaFormat.KEY_AUDIO_SESSION_ID, "not a number");
        Counting.released = 0;
        assertThrows(IllegalArgumentException.class, () -> factory.createAdapter(config()));
        assertEquals(1, Counting.released);
    }

    @Test
    public void codecListAndFeatures() {
        // The added codec comes last, at index count minus one.
        ShadowMediaCodecList.addCodec(MediaCodecInfoBuilder.newBuilder().setName("c").setCapabilities(
                MediaCodecInfoBuilder.CodecCapabilitiesBuilder.newBuilder().setMediaFormat(format).build()).build());
        assertEquals("c", factory.getCodecInfoAt(factory.getCodecCount() - 1).getName());
        assertTrue(factory.isFeatureSupported("secure-playback", "video/avc", null));
    }

    @Test
    public void createOpensDatabase() {
        // Version 3 creates table t. The insert proves it exists, and the database reports version
        // 3.
        DatabaseHelperCallback callback = new DatabaseHelperCallback(3) {
            public void onCreate(SQLiteDatabase db) {
                db.execSQL("create table t(x)");
            }

            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        };
        SQLiteDatabase db = ((SQLiteOpenHelper) factory.create(new DatabaseHelperConfig(
                RuntimeEnvironment.getApplication(), "d", callback, true, false))).getWritableDatabase();
        db.execSQL("insert into t values(1)");
        assertEquals(3, db.getVersion());
    }

    @Test
    public void loadAsksSntpOnce() throws Exception {
        Util.initialized = false;
        try (SntpStandIn server = new SntpStandIn(0, () -> System.currentTimeMillis() + 60000)) {
            System.setProperty("raavi.ntp.server", "127.0.0.1:" + server.getPort());
            factory.load();
        }
        assertEquals(60000, Util.offsetMs, 1000);
        // Not asked again: the server is closed
        factory.load();
    }

    @Test
    public void resultLoggedByKind() {
        Throwable error = new Throwable();
        new MediaCodecAdapterFactory(13).onResultReceived(7, error);
        // Two results are sent, one from a factory of kind 13 and one from kind 0; the first
        // ProfileInstaller log entry must carry the same throwable.
        factory.onResultReceived(7, error);
        assertSame(error, ShadowLog.getLogsForTag("ProfileInstaller").get(0).throwable);
    }

    @Test
    public void viewModelCreates() {
        assertNotNull(factory.create(BasicViewModel.class, null));
        // The two-argument create works, but the one-argument form throws.
        assertThrows(UnsupportedOperationException.class, () -> factory.create(BasicViewModel.class));
    }
}
