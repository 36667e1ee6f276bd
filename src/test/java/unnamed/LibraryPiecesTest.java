package unnamed;

import static org.junit.Assert.*;

import android.media.metrics.TrackChangeEvent;
import android.view.RoundedCorner;
import android.view.WindowInsets;
import java.security.GeneralSecurityException;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LibraryPiecesTest {
    @Test public void kmsUriPrefixAnyCase() throws Exception {
        KeystoreClient c = new KeystoreClient();
        KmsClientRegistry.clients.add(c);
        try {
            assertSame(c, KmsClientRegistry.getClient("Android-KeyStore://k"));
            assertThrows(GeneralSecurityException.class, () -> KmsClientRegistry.getClient("gcp-kms://k"));
        } finally {
            KmsClientRegistry.clients.remove(c);
        }
    }

    @Test public void kmsNoClient() {
        assertThrows(GeneralSecurityException.class, () -> KmsClientRegistry.getClient("android-keystore://k"));
    }

    @Test public void systemIdInfoEqualityAndHash() {
        SystemIdInfo a = new SystemIdInfo(1, 2, "w");
        assertEquals(a, new SystemIdInfo(1, 2, "w"));
        assertNotEquals(a, new SystemIdInfo(1, 3, "w"));
        assertEquals(("w".hashCode() * 31 + 1) * 31 + 2, a.hashCode());
    }

    @Test public void ppRunsInCaller() {
        Thread[] t = new Thread[1];
        pp.INSTANCE.execute(() -> t[0] = Thread.currentThread());
        assertSame(Thread.currentThread(), t[0]);
    }

    @Test public void sizedSetSize() {
        assertEquals(3, new AbstractSizedSet() {
            public int computeSize() { return 3; }

            public java.util.Iterator iterator() { return null; }
        }.size());
    }

    @Test public void libraryLoaderInitializesOnce() throws Exception {
        Class.forName("unnamed.LibraryLoader");
        Bootstrap.ensureInitialized();
        assertEquals(1, Bootstrap.runs);
    }

    @Test public void apiHelperBuilderAndCorners() {
        TrackChangeEvent.Builder b = ApiHelper.newTrackChangeBuilder(TrackChangeEvent.TRACK_TYPE_AUDIO);
        ApiHelper.enableTrack(b);
        assertEquals(TrackChangeEvent.TRACK_STATE_ON, b.build().getTrackState());
        RoundedCorner c = new RoundedCorner(RoundedCorner.POSITION_TOP_LEFT, 8, 8, 8);
        WindowInsets w = new WindowInsets.Builder().setRoundedCorner(RoundedCorner.POSITION_TOP_LEFT, c).build();
        assertEquals(c, ApiHelper.getTopLeftCorner(w));
        assertNull(ApiHelper.getTopRightCorner(w));
    }
}
