package unnamed;

import java.util.function.Supplier;

import team.raavi.app.MainActivity;

/** 0: the voice question recorder, 1: the SMS code helper, which sends codes to the Dart side. */
public final class ActivityLazyInit implements Supplier<Object> {
    public final MainActivity activity;
    public final int kind;

    public ActivityLazyInit(MainActivity activity, int kind) {
        this.activity = activity;
        this.kind = kind;
    }

    @Override
    public Object get() {
        if (kind == 0) {
            return new RecorderBridge(activity);
        }
        return new SmsRetrieverHelper(activity, code -> activity.eventSink.invoke("smsCode", code, null));
    }
}
