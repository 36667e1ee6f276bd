package unnamed;

/** The server meeting of the running recording is known. */
public final class ServerUuidEvent implements Runnable {
    public final String serverUuid;
    public final int kind;

    public ServerUuidEvent(String serverUuid, int kind) {
        this.serverUuid = serverUuid;
        this.kind = kind;
    }

    @Override
    public void run() {
        RecorderStatus.current.serverUuid = serverUuid;
    }
}
