package com.dornevia.falcon.service;

import android.a.h;

import com.dornevia.falcon.service.device.AssetVersion;
import com.dornevia.falcon.service.firmware.FirmwareUpdater;
import com.dornevia.falcon.service.logging.Logger;

@Deprecated
public class FirmwareUpdateState {

    public final static String TAG = FirmwareUpdateState.class.getSimpleName();

    public final static AssetVersion FIRMWARE_4_12_1 = new AssetVersion(4, 12, 1, "falconEsw_04_12_0001.eep");

    public final static AssetVersion FIRMWARE_5_12_1 = new AssetVersion(5, 12, 1, "falconEsw_04_12_0001.eep");

    public final static AssetVersion FIRMWARE_5_10_0 = new AssetVersion(5, 10, 0, "falconEsw_04_10_0000.eep");

    public static AssetVersion currentFirmware = new AssetVersion(FIRMWARE_4_12_1);

    public static h<AssetVersion> leftListeners = new h<>();
    public static h<AssetVersion> rightListeners = new h<>();

    /**
     * Treats a side as finished when its updater reference is null. Resets the current firmware to
     * a fresh copy of the 4.12.1 entry and notifies only the finished sides' listeners. Both sides
     * may finish at once, each on its own thread, and a listener leaves both holders from within
     * its callback, so the two calls take turns.
     */
    public static synchronized void onFirmwareUpdateComplete() {
        boolean leftFirmwareUpdateComplete = FirmwareUpdater.leftUpdater == null;
        boolean rightFirmwareUpdateComplete = FirmwareUpdater.rightUpdater == null;

        Logger.logDebug(TAG, "onFirmwareUpdateComplete() | left.done: " + leftFirmwareUpdateComplete + ", right.done: " + rightFirmwareUpdateComplete);
        FirmwareUpdateState.currentFirmware = new AssetVersion(FirmwareUpdateState.FIRMWARE_4_12_1);

        if (leftFirmwareUpdateComplete) {
            // Each listener set gets its own copy, so changes made by one side do not affect
            // currentFirmware or the other side.
            leftListeners.a(new AssetVersion(FirmwareUpdateState.currentFirmware));
        }

        if (rightFirmwareUpdateComplete) {
            rightListeners.a(new AssetVersion(FirmwareUpdateState.currentFirmware));
        }
    }
}
