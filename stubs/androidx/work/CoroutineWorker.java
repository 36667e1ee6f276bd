package androidx.work;

import android.content.Context;

import kotlin.coroutines.Continuation;

import unnamed.InputData;

/**
 * Stand-in for WorkManager's CoroutineWorker (androidx.work is not served here). WorkScheduler
 * makes the worker with its context and parameters and calls doWork; a thrown exception fails
 * the work, as in WorkManager.
 */
public abstract class CoroutineWorker {
    public final Context mAppContext;
    public final WorkerParameters mWorkerParams;

    public CoroutineWorker(Context context, WorkerParameters params) {
        mAppContext = context.getApplicationContext();
        mWorkerParams = params;
    }

    public final Context getApplicationContext() {
        return mAppContext;
    }

    public final InputData getInputData() {
        return mWorkerParams.mInputData;
    }

    /** Returns WorkResult, RetryResult or FailureResult. */
    public abstract Object doWork(Continuation continuation) throws Exception;
}
