package unnamed;

import com.google.android.gms.common.api.Status;

public final class StatusApiException extends i5 {
  public StatusApiException(Status status) {
    super(status);
  }
}
