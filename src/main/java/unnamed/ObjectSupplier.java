/*
 * Supplies one value as a plain Object on each call.
 */
package unnamed;

public interface ObjectSupplier {
    Object get();
}
