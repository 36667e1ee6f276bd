/*
 * Wraps one key handle in a holder that cannot be changed after construction.
 */
package unnamed;

public final class KeysetHolder {
    public final KeyHandle handle;

    public KeysetHolder(KeyHandle handle) {
        this.handle = handle;
    }
}
