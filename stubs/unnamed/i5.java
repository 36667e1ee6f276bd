// Stands in for Google Play services' ApiException (com.google.android.gms.common.api), not on
// Maven Central: an exception that carries the Status of a failed API call.
package unnamed;

import com.google.android.gms.common.api.Status;

public class i5 extends Exception {
    public final Status status;

    public i5(Status status) {
        super(status.getStatusCode() + ": "
                + (status.getStatusMessage() != null ? status.getStatusMessage() : ""));
        this.status = status;
    }
}
