package unnamed;

/** Stand-in for WorkManager's Result.retry(): the work runs again after a back-off. */
public final class RetryResult {
}
