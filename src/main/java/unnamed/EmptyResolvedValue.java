/*
 * A single-instance ResolvedValue meaning nothing was found.
 */
package unnamed;

/** Nothing found. */
public enum EmptyResolvedValue implements ResolvedValue {
    INSTANCE
}
