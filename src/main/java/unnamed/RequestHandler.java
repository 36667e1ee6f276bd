/*
 * Handles one request and reports its result through the completion.
 */
package unnamed;

public interface RequestHandler {
    void handle(HandlerRequest request, Completion completion);
}
