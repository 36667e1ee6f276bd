/*
 * Reads the device's codec list by index below getCodecCount, and asks whether capabilities
 * support or require a named feature.
 */
package unnamed;

import android.media.MediaCodecInfo;

public interface CodecListAccess {
    int getCodecCount();

    MediaCodecInfo getCodecInfoAt(int index);

    boolean secureDecodersExplicit();

    boolean isFeatureSupported(String feature, String mimeType, MediaCodecInfo.CodecCapabilities capabilities);

    boolean isFeatureRequired(String feature, MediaCodecInfo.CodecCapabilities capabilities);
}
