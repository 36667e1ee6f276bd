/*
 * Makes view models from a class, optionally with creation arguments.
 */
package unnamed;

/** Makes view models. */
public interface ModelFactory {
    BasicViewModel create(Class modelClass);

    BasicViewModel create(Class modelClass, CreationArgs extras);
}
