/*
 * Watches the system's audio recording configurations and posts a silenced or restored
 * RecordingStateEvent to RecorderStatus when the app's capture is cut off or comes back.
 */
package unnamed;

import android.media.AudioManager;
import android.media.AudioRecordingConfiguration;

import java.util.List;

import team.raavi.app.RecordingService;

/** Tells the state when the system silences the app's capture (another app took the mic). */
public final class RecordingStateCallback extends AudioManager.AudioRecordingCallback {
    public final RecordingService service;

    public RecordingStateCallback(RecordingService service) {
        this.service = service;
    }

    @Override
    public void onRecordingConfigChanged(List<AudioRecordingConfiguration> configs) {
        boolean silenced = false;
        for (AudioRecordingConfiguration config : configs) {
            // Silenced if any configuration reports a silenced client; an empty list counts as not
            // silenced.
            silenced |= config.isClientSilenced();
        }
        // Posts only on a change, so repeated callbacks with the same answer add no events.
        if (silenced != RecorderStatus.current.silenced) {
            RecorderStatus.post(service, new RecordingStateEvent(service, service.meetingUuid, silenced ? 2 : 3));
        }
    }
}
