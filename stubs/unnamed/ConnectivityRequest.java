package unnamed;

/** Stand-in for WorkManager's network request wrapper; null request: any network. */
public final class ConnectivityRequest {
    public static final ConnectivityRequest DEFAULT = new ConnectivityRequest(null);

    public final Object request;

    public ConnectivityRequest(Object request) {
        this.request = request;
    }
}
