package unnamed;

/**
 * 0: offline after a failed create, 1: back online, 2: a retryable upload failure, 3: another
 * upload failure, 4: the final upload runs. 5 is the progress callback of uploadAudio, given the
 * share sent.
 */
public final class UploadStatusEvent implements Runnable, StreamWriter {
    public final int kind;
    public volatile float share;

    public UploadStatusEvent(int kind) {
        this.kind = kind;
    }

    @Override
    public void write(Object value) {
        share = ((Number) value).floatValue();
        RecorderStatus.post(null, this);
    }

    @Override
    public void run() {
        RecorderStatus s = RecorderStatus.current;
        switch (kind) {
            case 1:
                s.offline = false;
                break;
            case 4:
                s.phase = RecorderPhase.UPLOADING;
                break;
            case 5:
                s.uploadProgress = share;
                break;
            default:
                s.offline = true;
                break;
        }
    }
}
