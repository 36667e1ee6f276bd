package unnamed;

/** A handle to a key. */
public class KeyHandle {
}
