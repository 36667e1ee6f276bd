package unnamed;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the Flutter engine and its Dart side (not served here): it holds the platform
 * channels' handlers, sends them calls as the Dart code would, and keeps the calls the platform
 * side makes to Dart, in order, for whoever plays the Dart side (the start, a test).
 */
public final class DartEngine {
    public final Map<String, ChannelCallHandler> handlers = new HashMap<>();
    /** Calls from the platform side: each is {channel, method, arguments}. */
    public final List<Object[]> received = new ArrayList<>();

    /** Calls a method of a channel as Dart would; returns the reply, an error reply if the handler threw. */
    public Reply call(String channel, String method, Object arguments) {
        Reply reply = new Reply();
        try {
            handlers.get(channel).onMethodCall(new PairHolder(arguments, method), reply);
        } catch (RuntimeException e) {
            // As Flutter's engine does: a handler's exception becomes an error reply, and the app goes on
            reply.error = e;
        }
        return reply;
    }

    /** What a platform handler answered. */
    public static final class Reply implements CallResult {
        public boolean implemented = true;
        public Object value;
        /** What the handler threw, or null. */
        public RuntimeException error;

        @Override
        public void success(Object result) {
            value = result;
        }

        @Override
        public void notImplemented() {
            implemented = false;
        }
    }
}
