/*
 * An ApiException subclass built directly from a Status passed to it.
 */
package unnamed;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.Status;

public final class StatusApiException extends ApiException {
  public StatusApiException(Status status) {
    super(status);
  }
}
