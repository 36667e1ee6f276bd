// Stands in for Google Play services' ApiException (com.google.android.gms.common.api), not on
// Maven Central: an exception that carries the Status of a failed API call.
package com.google.android.gms.common.api;

public class ApiException extends Exception {
    public final Status status;

    public ApiException(Status status) {
        super(status.getStatusCode() + ": "
                + (status.getStatusMessage() != null ? status.getStatusMessage() : ""));
        this.status = status;
    }
}
