package androidx.work;

import unnamed.InputData;

/** Stand-in for WorkManager's WorkerParameters: what a worker is started with. */
public final class WorkerParameters {
    public final InputData mInputData;

    public WorkerParameters(InputData inputData) {
        mInputData = inputData;
    }
}
