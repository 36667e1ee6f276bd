/*
 * Loading this class runs Bootstrap.ensureInitialized() once, from its static initializer.
 */
package unnamed;

public final class LibraryLoader implements Component {

  static {
    Bootstrap.ensureInitialized();
  }
}
