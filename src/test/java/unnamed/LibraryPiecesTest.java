/*
 * Checks small helpers one each: matching key URIs to KMS clients, SystemIdInfo equality and
 * hashing, one-time bootstrap, and the platform builder helpers.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;

import android.media.metrics.TrackChangeEvent;
import android.view.WindowInsets;
import java.security.GeneralSecurityException;
import org.junit.Test;

public class LibraryPiecesTest {
    @Test
    public void kmsPrefixAnyCaseAndNoClient() throws Exception {
        // With no client registered, any key URI throws.
        assertThrows(GeneralSecurityException.class, () -> KmsClientRegistry.getClient("android-keystore://k"));
        KmsClientRegistry.clients.add(new KeystoreClient());
        // The prefix matches whatever the case of the letters.
        assertNotNull(KmsClientRegistry.getClient("Android-KeyStore://k"));
        assertThrows(GeneralSecurityException.class, () -> KmsClientRegistry.getClient("gcp-kms://k"));
        // clients is static, so it is cleared to leave the next test with an empty registry.
        KmsClientRegistry.clients.clear();
    }

    @Test
    public void systemIdInfoEqualityAndHash() {
        SystemIdInfo info = new SystemIdInfo(1, 2, "w");
        assertEquals(info, new SystemIdInfo(1, 2, "w"));
        // The hash starts from the string and folds in each int times 31.
        assertEquals(("w".hashCode() * 31 + 1) * 31 + 2, info.hashCode());
    }

    @Test
    public void libraryLoaderInitializesOnce() {
        new LibraryLoader();
        // Constructing LibraryLoader already ran the bootstrap, so the second call does nothing
        // and the count stays at 1.
        Bootstrap.ensureInitialized();
        assertEquals(1, Bootstrap.runs);
    }

    @Test
    public void apiHelper() {
        TrackChangeEvent.Builder builder = ApiHelper.newTrackChangeBuilder(TrackChangeEvent.TRACK_TYPE_AUDIO);
        ApiHelper.enableTrack(builder);
        assertEquals(TrackChangeEvent.TRACK_STATE_ON, builder.build().getTrackState());
        // Insets built with nothing set give no top-left corner.
        assertNull(ApiHelper.getTopLeftCorner(new WindowInsets.Builder().build()));
    }
}
