package unnamed;

/** Told how a profile install went. */
public interface InstallDiagnostics {
    void onDiagnosticReceived();

    void onResultReceived(int code, Object data);
}
