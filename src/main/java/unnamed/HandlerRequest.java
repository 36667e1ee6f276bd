package unnamed;

/** A request to a RequestHandler. */
public final class HandlerRequest {
}
