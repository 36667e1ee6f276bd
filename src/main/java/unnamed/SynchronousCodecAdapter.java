package unnamed;

import android.media.MediaCodec;

/** A codec used in synchronous mode; the adapter owns it. */
public final class SynchronousCodecAdapter implements CodecAdapter {
    public final MediaCodec codec;

    public SynchronousCodecAdapter(MediaCodec codec) {
        this.codec = codec;
    }
}
