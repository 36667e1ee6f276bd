/*
 * Keeps a static copy-on-write list of key clients and finds one for a key URI. It throws
 * GeneralSecurityException when none applies.
 */
package unnamed;

import java.security.GeneralSecurityException;
import java.util.Locale;
import java.util.concurrent.CopyOnWriteArrayList;

public abstract class KmsClientRegistry {

    public static final CopyOnWriteArrayList clients = new CopyOnWriteArrayList<>();

    /**
     * Returns the first registered client if the given key URI is an Android Keystore URI.
     */
    public static KeystoreClient getClient(String keyUri) throws GeneralSecurityException {
        for (KeystoreClient client : (CopyOnWriteArrayList<KeystoreClient>) clients) {
            synchronized (client) {
                // The prefix check ignores case through Locale.US lowercasing and does not depend
                // on the client, so an empty list or any other scheme always throws.
                if (keyUri.toLowerCase(Locale.US).startsWith("android-keystore://")) {
                    return client;
                }
            }
        }
        throw new GeneralSecurityException(StringUtils.concat("No KMS client does support: ", keyUri));
    }
}
