/*
 * Success here carries no output data.
 */
package unnamed;

/** Stand-in for WorkManager's Result.success(). */
public final class WorkResult {
    private static final WorkResult SUCCESS = new WorkResult();

    private WorkResult() {}

    public static WorkResult success() {
        return SUCCESS;
    }
}
