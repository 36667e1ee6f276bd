/*
 * Callback that receives one event as a plain Object.
 */
package unnamed;

public interface ObjectConsumer {
    void accept(Object event);
}
