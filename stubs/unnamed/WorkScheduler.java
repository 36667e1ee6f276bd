package unnamed;

import android.content.Context;
import android.os.SystemClock;

import androidx.work.WorkerParameters;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the WorkManager runtime (not served here). It keeps unique work by name, each due
 * after its initial delay on the elapsedRealtime clock, and runs what is due when runDue is
 * called (by the start, or a test), as WorkManager would on its own. A retry runs again after
 * 30 s; success, failure and a thrown exception end the work.
 */
public final class WorkScheduler {
    /** Policies of enqueueUnique: keep queued work of that name, or replace it. */
    public static final int KEEP = 0;
    public static final int REPLACE = 1;
    public static final long BACKOFF_MS = 30_000L;

    private static WorkScheduler instance;

    public final Context context;
    /** Queued unique work by name. */
    public final Map<String, OneTimeRequest> work = new LinkedHashMap<>();
    public final Map<String, Long> dueMs = new LinkedHashMap<>();

    private WorkScheduler(Context context) {
        this.context = context;
    }

    /** One per application, as WorkManager is one per process. */
    public static synchronized WorkScheduler getInstance(Context context) {
        Context app = context.getApplicationContext();
        if (instance == null || instance.context != app) {
            instance = new WorkScheduler(app);
        }
        return instance;
    }

    public synchronized void enqueueUnique(String name, int policy, OneTimeRequest request) {
        if (policy == KEEP && work.containsKey(name)) return;
        work.put(name, request);
        dueMs.put(name, SystemClock.elapsedRealtime() + request.initialDelayMs);
    }

    public synchronized void cancelUniqueWork(String name) {
        work.remove(name);
        dueMs.remove(name);
    }

    /** Runs each work that is due now; returns "name: result" lines in the order run. */
    public List<String> runDue() {
        List<String> done = new ArrayList<>();
        while (true) {
            String name = null;
            OneTimeRequest request;
            synchronized (this) {
                for (Map.Entry<String, Long> e : dueMs.entrySet()) {
                    if (e.getValue() <= SystemClock.elapsedRealtime()) {
                        name = e.getKey();
                        break;
                    }
                }
                if (name == null) return done;
                request = work.remove(name);
                dueMs.remove(name);
            }
            Object result = run(request);
            if (result instanceof RetryResult) {
                synchronized (this) {
                    if (!work.containsKey(name)) {
                        work.put(name, request);
                        dueMs.put(name, SystemClock.elapsedRealtime() + BACKOFF_MS);
                    }
                }
            }
            done.add(name + ": " + (result instanceof Throwable ? "failure (" + result + ")" : result.getClass().getSimpleName()));
        }
    }

    /** Makes the worker as WorkManager does and runs it; a thrown exception is returned. */
    public Object run(OneTimeRequest request) {
        try {
            Object worker = request.workerClass.getConstructor(Context.class, WorkerParameters.class)
                    .newInstance(context, new WorkerParameters(request.input));
            return ((androidx.work.CoroutineWorker) worker).doWork(null);
        } catch (java.lang.reflect.InvocationTargetException e) {
            return e.getCause();
        } catch (Exception e) {
            return e;
        }
    }
}
