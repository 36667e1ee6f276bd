/*
 * Hands out the app's AES key from the Android Keystore: it is generated under a fixed alias on
 * the first call and loaded from the store on later ones.
 */
package unnamed;

import android.security.keystore.KeyGenParameterSpec;
import android.security.keystore.KeyProperties;

import java.security.KeyStore;
import javax.crypto.SecretKey;

import javax.crypto.KeyGenerator;

/** The app's AES key in the Android Keystore, made on first use; it never leaves the device. */
public final class AndroidKeyStore {
    public static final String ALIAS = "raavi_credentials";

    private AndroidKeyStore() {}

    /**
     * Synchronized so two threads can't both find the alias missing and each generate a key.
     */
    public static synchronized SecretKey key() throws Exception {
        KeyStore store = KeyStore.getInstance("AndroidKeyStore");
        store.load(null);
        if (store.containsAlias(ALIAS)) {
            return (SecretKey) store.getKey(ALIAS, null);
        }
        KeyGenerator generator = KeyGenerator.getInstance(KeyProperties.KEY_ALGORITHM_AES, "AndroidKeyStore");
        // The key uses GCM with no padding and may only encrypt and decrypt.
        generator.init(new KeyGenParameterSpec.Builder(ALIAS,
                KeyProperties.PURPOSE_ENCRYPT | KeyProperties.PURPOSE_DECRYPT)
                .setBlockModes(KeyProperties.BLOCK_MODE_GCM)
                .setEncryptionPaddings(KeyProperties.ENCRYPTION_PADDING_NONE)
                .build());
        return generator.generateKey();
    }
}
