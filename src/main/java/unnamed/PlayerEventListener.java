/*
 * Callbacks for a player's metadata, audio config, device, media details and cue changes.
 */
package unnamed;

import java.util.List;

public interface PlayerEventListener {
    void onMetadataChanged(MediaMetadataInfo metadata);

    void onAudioConfigChanged(AudioConfig config);

    void onDeviceDetailsChanged(DeviceDetails details);

    void onMediaDetailsChanged(MediaDetails details);

    void onCuesChanged(List cues);
}
