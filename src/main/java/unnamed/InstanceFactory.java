/*
 * Produces an object from the given FactoryArguments through getValue.
 */
package unnamed;

public interface InstanceFactory {
    Object getValue(FactoryArguments t);
}
