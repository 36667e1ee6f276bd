package unnamed;

import android.app.Activity;
import android.content.Context;

/**
 * Stand-in for Google Play services' SMS retriever client (Play services is not on the class
 * path here). execute starts the retriever: it then listens, as on a device, until an
 * SMS_RETRIEVED broadcast is sent. It fails only when told to, through failure.
 */
public final class SmsRetrieverApiClient {
    public static final Object API = "SmsRetriever.API";
    /** When set, starting the retriever throws it, as on a device without Play services. */
    public static volatile RuntimeException failure;
    public static volatile boolean listening;

    public final Context context;

    public SmsRetrieverApiClient(Context context, Activity activity, Object api, ApiOptions options, ApiSettings settings) {
        this.context = context;
    }

    public Object execute(int method, TaskBuilder task) {
        RuntimeException fail = failure;
        if (fail != null) throw fail;
        task.call.run();
        return task;
    }
}
