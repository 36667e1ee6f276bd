package unnamed;

/** Stand-in for Flutter's MethodChannel.Result: the reply to one method call. */
public interface CallResult {
    void success(Object result);

    void notImplemented();
}
