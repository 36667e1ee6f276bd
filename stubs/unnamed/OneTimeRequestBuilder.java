/*
 * Accepts any class, not only workers.
 */
package unnamed;

/** Stand-in for WorkManager's OneTimeWorkRequest.Builder. */
public final class OneTimeRequestBuilder extends RequestBuilder {
    public OneTimeRequestBuilder(Class workerClass) {
        super(workerClass);
    }
}
