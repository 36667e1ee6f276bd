package unnamed;

/** Stand-in for Flutter's MethodCallHandler; a call is a PairHolder (arguments, method name). */
public interface ChannelCallHandler {
    void onMethodCall(PairHolder call, CallResult result);
}
