package unnamed;

/**
 * Marks a caught failure in place of a value, and is also a worker's failure result: the work
 * ends and is not retried.
 */
public final class FailureResult {
    public final Throwable exception;

    public FailureResult(Throwable exception) {
        this.exception = exception;
    }

    public FailureResult() {
        this(null);
    }
}
