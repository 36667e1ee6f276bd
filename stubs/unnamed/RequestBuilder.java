package unnamed;

import java.util.concurrent.TimeUnit;

/** Stand-in for WorkManager's WorkRequest.Builder; spec is the request being built. */
public abstract class RequestBuilder {
    public final OneTimeRequest spec;

    protected RequestBuilder(Class workerClass) {
        spec = new OneTimeRequest(workerClass);
    }

    public RequestBuilder setInitialDelay(long delay, TimeUnit unit) {
        spec.initialDelayMs = unit.toMillis(delay);
        return this;
    }

    public Object build() {
        return spec;
    }
}
