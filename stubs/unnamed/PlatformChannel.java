package unnamed;

/** Stand-in for Flutter's MethodChannel: one named channel between the app and DartEngine. */
public final class PlatformChannel {
    public final DartEngine engine;
    public final String name;

    public PlatformChannel(DartEngine engine, String name) {
        this.engine = engine;
        this.name = name;
    }

    public void setMethodCallHandler(ChannelCallHandler handler) {
        engine.handlers.put(name, handler);
    }

    /** Hands the call to the Dart side; the stand-in's Dart side sends no reply. */
    public void invoke(String method, Object arguments, CallResult callback) {
        synchronized (engine.received) {
            engine.received.add(new Object[]{name, method, arguments});
        }
    }
}
