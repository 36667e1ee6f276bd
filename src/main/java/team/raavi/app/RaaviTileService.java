/*
 * Shows whether recording is on in a Quick Settings tile and toggles recording on tap. Each time
 * the tile starts listening, RecorderStatus is refreshed and the tile's state, label and, from API
 * 29, subtitle are redrawn. A tap reads the current recording phase first, then runs the toggle at
 * once or, on a locked device, after unlocking.
 */
package team.raavi.app;

import android.os.Build;
import android.service.quicksettings.Tile;
import android.service.quicksettings.TileService;

import unnamed.IndexedRunnable;
import unnamed.RecorderPhase;
import unnamed.RecorderStatus;
import unnamed.TileClickAction;

/**
 * Quick Settings tile: one-tap start/stop of recording. On a locked device the
 * tap is carried out after unlocking.
 */
public final class RaaviTileService extends TileService {
    @Override public final void onStartListening() {
        super.onStartListening();
        RecorderStatus.refresh(this);
        Tile tile = getQsTile();
        if (tile == null) return;
        boolean on = RecorderStatus.current.phase == RecorderPhase.RECORDING;
        tile.setState(on ? Tile.STATE_ACTIVE : Tile.STATE_INACTIVE);
        tile.setLabel(getString(R.string.tile_label));
        if (Build.VERSION.SDK_INT >= 29) {
            tile.setSubtitle(getString(on ? R.string.tile_sub_recording : R.string.tile_sub_idle));
        }
        tile.updateTile();
    }

    @Override public final void onClick() {
        super.onClick();
        // Read before any unlock, so the action acts on the state seen at the moment of the tap.
        boolean wasRecording = RecorderStatus.current.phase == RecorderPhase.RECORDING;
        TileClickAction action = new TileClickAction(wasRecording, this);
        if (isLocked()) {
            unlockAndRun(new IndexedRunnable(action, 14));
        } else {
            action.execute();
        }
    }
}
