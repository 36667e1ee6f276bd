package unnamed;

import android.app.Activity;
import android.content.BroadcastReceiver;

import java.util.regex.Pattern;

/** Listens for the login code SMS through the SMS retriever's user consent. */
public final class SmsRetrieverHelper {
    /** 4 to 8 digits standing alone, ASCII or Persian. */
    public static final CodePattern codePattern =
            new CodePattern(Pattern.compile("(?<![0-9\u06f0-\u06f9])[0-9\u06f0-\u06f9]{4,8}(?![0-9\u06f0-\u06f9])"));

    public final Activity activity;
    public final CodeCallback callback;
    public BroadcastReceiver receiver;

    public SmsRetrieverHelper(Activity activity, CodeCallback callback) {
        this.activity = activity;
        this.callback = callback;
    }

    /** Unregisters the SMS_RETRIEVED receiver, if one is registered. */
    public void stop() {
        BroadcastReceiver registered = receiver;
        receiver = null;
        if (registered != null) {
            activity.unregisterReceiver(registered);
        }
    }

    public interface CodeCallback {
        void deliver(String code);
    }

    public static final class CodePattern {
        public final Pattern nativePattern;

        public CodePattern(Pattern nativePattern) {
            this.nativePattern = nativePattern;
        }
    }
}
