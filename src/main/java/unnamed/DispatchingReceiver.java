/*
 * Listens for the SMS retriever's broadcast. When it carries a consent intent, the receiver
 * launches it from the helper's activity with request code 4207; if no activity can handle it, the
 * helper is stopped.
 */
package unnamed;

import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/** 3: on SMS_RETRIEVED, asks the user's consent to read the message (result 4207). */
public final class DispatchingReceiver extends BroadcastReceiver {
    public final SmsRetrieverHelper helper;
    public final int kind;

    public DispatchingReceiver(SmsRetrieverHelper helper, int kind) {
        this.helper = helper;
        this.kind = kind;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Broadcasts with any other action reaching this receiver are ignored.
        if (!"com.google.android.gms.auth.api.phone.SMS_RETRIEVED".equals(intent.getAction())) return;
        // A timeout carries no consent intent
        Intent consent = intent.getParcelableExtra("com.google.android.gms.auth.api.phone.EXTRA_CONSENT_INTENT");
        if (consent == null) return;
        try {
            helper.activity.startActivityForResult(consent, 4207);
        } catch (ActivityNotFoundException e) {
            helper.stop();
        }
    }
}
