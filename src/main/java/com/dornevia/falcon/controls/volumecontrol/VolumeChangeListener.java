/*
 * Receives volume changes, flagged as persisted or not, and taps on the control.
 */
package com.dornevia.falcon.controls.volumecontrol;

public interface VolumeChangeListener {
    void onVolumeChanged(int currentVolume, boolean valuePersisted);
    void onVolumeTap();
}
