package unnamed;

/** Stand-in for WorkManager's network request wrapper; null request: any network. */
public final class ConnectivityRequest {
    public final Object request;

    public ConnectivityRequest(Object request) {
        this.request = request;
    }
}
