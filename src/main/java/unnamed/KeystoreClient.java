package unnamed;

/** A client of the Android Keystore, as registered with KmsClientRegistry. */
public class KeystoreClient {
}
