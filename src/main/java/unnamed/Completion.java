package unnamed;

/** Told the result of a request when it is done. */
public interface Completion {
    void complete(Object result);
}
