package unnamed;

/** Stand-in for WorkManager's OneTimeWorkRequest: the worker class and how to run it. */
public final class OneTimeRequest {
    public final Class workerClass;
    public InputData input = new InputDataBuilder(0).build();
    public WorkConstraints constraints;
    public long initialDelayMs;

    public OneTimeRequest(Class workerClass) {
        this.workerClass = workerClass;
    }
}
