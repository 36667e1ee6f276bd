package unnamed;

/** Stand-in for Play services' TaskApiCall builder: what execute runs. */
public final class TaskBuilder {
    public boolean autoResolve;
    public Runnable call;
    public ApiFeature[] features;
    public int methodKey;

    public TaskBuilder build() {
        if (call == null) throw new IllegalStateException("execute parameter required");
        return this;
    }
}
