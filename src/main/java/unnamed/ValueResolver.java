/*
 * Callback that maps a name to a ResolvedValue; implementations decide how.
 */
package unnamed;

public interface ValueResolver {
    ResolvedValue resolve(String name);
}
